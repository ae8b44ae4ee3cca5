/*
 * Declares two tracking POSTs: events puts the site id in the path, while recently-viewed sends it
 * as the site_id query.
 */
package api

import de.belvevel.lib.api.model.recommendation.ZootopiaTrackingBody
import de.belvevel.lib.api.model.zootopiatracking.RecentlyViewedTrackingBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ZootopiaTrackingService {
    @POST("events/sites/{site_id}")
    fun trackEvent(
        @Path("site_id") siteId: Int,
        @Body zootopiaTrackingBody: ZootopiaTrackingBody,
    ): Call<Any>

    /**
     * The leading slash resolves from the host root, ignoring any base URL path.
     */
    @POST("/recently-viewed")
    fun trackRecentlyViewed(
        @Query("site_id") siteId: Int,
        @Body body: RecentlyViewedTrackingBody,
    ): Call<String>
}
