/*
 * Sends tracking posts through one Retrofit proxy of ZootopiaTrackingService, passing the site id
 * and body through unchanged.
 */
package api

import de.belvevel.lib.api.model.recommendation.ZootopiaTrackingBody
import de.belvevel.lib.api.model.zootopiatracking.RecentlyViewedTrackingBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ZootopiaTrackingClient(baseUrl: String, client: OkHttpClient) {
    /**
     * Retrofit tries converter factories in the order added, so ScalarsConverterFactory gets the first chance at
     * each type before GsonConverterFactory.
     */
    private var service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ZootopiaTrackingService::class.java)

    /**
     * The body is not a scalar, so Gson serializes it, and Gson also parses the Call<Any> response
     * because the scalars factory skips Any.
     */
    fun trackEvent(siteId: Int, payload: ZootopiaTrackingBody) =
        service.trackEvent(siteId = siteId, zootopiaTrackingBody = payload)

    /**
     * String is a scalar type, so the raw body text is returned without JSON parsing.
     */
    fun trackRecentlyViewed(siteId: Int, payload: RecentlyViewedTrackingBody) =
        service.trackRecentlyViewed(siteId = siteId, body = payload)
}
