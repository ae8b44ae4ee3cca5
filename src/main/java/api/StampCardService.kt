/*
 * Declares the overview GET, parsed into StampCardOverviewResponse, and an enabled check that
 * returns the raw ResponseBody, which the caller must read and close.
 */
package api

import de.belvevel.lib.api.model.stampcard.StampCardOverviewResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface StampCardService {

    @GET("stamp-card/v1/customers/overview/{siteId}")
    fun fetchOverview(
        @Path("siteId") siteId: Int,
    ): Call<StampCardOverviewResponse>

    @GET("stamp-card/v1/config/sites/{siteDomain}/enabled")
    fun fetchEnabled(
        @Path("siteDomain") siteDomain: String,
    ): Call<ResponseBody>
}
