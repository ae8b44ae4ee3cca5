/*
 * Declares a GET whose site id and local value fill path segments, with the key sent as x-api-key
 * and the JSON parsed into DalsaRexModel.
 */
package api

import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ShopCategoriesService {

    @GET("v1/header/{siteId}/{local}")
    fun fetchHeader(
        @Path("siteId") siteId: Int,
        @Path("local") local: String,
        @Header("x-api-key") apiKey: String,
    ): Call<DalsaRexModel>
}
