package api

import de.belvevel.lib.api.model.contextapi.ContentfulServiceInfo
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The banner carousel, the brand carousel and the discount banner of the home screen, from the
 * feed URLs of the context config. A feed the config has no URL for gives null.
 */
class HomeFeedClient(
    private val feeds: ContentfulServiceInfo,
    private val client: OkHttpClient,
) {

    private val service = Retrofit.Builder()
        // Every call names its whole URL; the base only has to be a valid one.
        .baseUrl(listOfNotNull(feeds.bannerCarousel, feeds.brandCarousel, feeds.discountBanner).firstOrNull()?.substringBeforeLast('/')?.plus('/')
            ?: "http://localhost/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(HomeFeedService::class.java)

    fun fetchBanners() = feeds.bannerCarousel?.let { service.fetchBanners(it) }

    fun fetchBrands() = feeds.brandCarousel?.let { service.fetchBrands(it) }

    fun fetchDiscountBanner() = feeds.discountBanner?.let { service.fetchDiscountBanner(it) }
}
