package api

import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface RecommendationService {

    /**
     * Optional queries left null are not sent: product_ids for product based pages, brands,
     * pet_type and breed for brand based ones, none of them for the plain page recommendations.
     */
    @GET("v1/sites/{siteId}/{language}/recommendations")
    fun getRecommendations(
        @Path("siteId") siteId: Int,
        @Path("language") language: String,
        @Query("page_type") pageType: String,
        @Query("product_ids") productIds: String?,
        @Query("brands") brands: String?,
        @Query("pet_type") petType: String?,
        @Query("breed") breed: String?,
        @Header("x-visitor-id") visitorId: String,
    ): Call<RecommendationResponse>
}
