package api

import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

/**
 * Asks the recommendation service which products to show on a page. visitorId identifies the
 * visitor (or session) the recommendations are personalised for; it goes with every request.
 */
class RecommendationClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
    private val visitorId: String,
) {

    /**
     * The pages recommendations are shown on; the service gets the lower-case name.
     */
    enum class PageType {
        NATIVE_HOME,
        NATIVE_PDP,
        NATIVE_MY_PET_DETAIL_PAGE,
        NATIVE_CART,
        MOBILE_SAVED_PRODUCTS,
        MOBILE_SEARCH_HOME;

        val value: String get() = name.lowercase(Locale.ROOT)
    }

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RecommendationService::class.java)

    fun getRecommendations(siteId: Int, language: String, pageType: PageType): Call<RecommendationResponse> =
        service.getRecommendations(siteId, language, pageType.value, null, null, null, null, visitorId)

    /**
     * productIds is one shop product id or several joined by commas; a part that is not a number
     * throws NumberFormatException before anything is sent; null (no products) sends none.
     */
    fun getProductRecommendations(siteId: Int, language: String, pageType: PageType, productIds: String?): Call<RecommendationResponse> {
        val ids = productIds?.split(",")?.map { it.trim().toInt() }?.joinToString(",")
        return service.getRecommendations(siteId, language, pageType.value, ids, null, null, null, visitorId)
    }

    /**
     * brands is a comma-joined list (empty for none); petType the pet type key, e.g. "DOG", and
     * breed its breed key if known.
     */
    fun getBrandRecommendations(
        siteId: Int,
        language: String,
        pageType: PageType,
        brands: String,
        petType: String,
        breed: String?
    ): Call<RecommendationResponse> =
        service.getRecommendations(siteId, language, pageType.value, null, brands.ifEmpty { null }, petType, breed, visitorId)
}
