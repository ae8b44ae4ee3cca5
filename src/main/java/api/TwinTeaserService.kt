/*
 * Declares a GET whose path is only the product group and zone segments, with the customer group
 * as a customer-group query.
 */
package api

import de.belvevel.lib.api.model.contentful.TwinTeaserResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TwinTeaserService {

    @GET("{productGroup}/{zone}")
    fun fetchTeasers(
        @Path("productGroup") productGroup: String,
        @Path("zone") zone: String,
        @Query("customer-group") customerGroup: String,
    ): Call<TwinTeaserResponse>
}
