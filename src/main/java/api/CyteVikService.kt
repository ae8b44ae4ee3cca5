/*
 * Declares the feedback POST, which returns the raw ResponseBody unparsed.
 */
package api

import de.belvevel.lib.api.model.cytevik.CyteVikRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface CyteVikService {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL.
     */
    @POST("/v1/in-app-feedback/sites/{siteId}")
    fun submitFeedback(
        @Path("siteId") siteId: Int,
        @Header("x-caller") caller: String,
        @Body body: CyteVikRequestBody,
    ): Call<ResponseBody>
}
