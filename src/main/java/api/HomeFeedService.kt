package api

import de.belvevel.lib.api.model.contentful.ContentfulBannerResponse
import de.belvevel.lib.api.model.contentful.ContentfulBrandsResponse
import de.belvevel.lib.api.model.contentful.ContentfulDiscountBannerResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The home feeds are whole URLs of the context config (services.contentful), so each call takes
 * its URL as is.
 */
interface HomeFeedService {

    @GET
    fun fetchBanners(@Url url: String): Call<ContentfulBannerResponse>

    @GET
    fun fetchBrands(@Url url: String): Call<ContentfulBrandsResponse>

    @GET
    fun fetchDiscountBanner(@Url url: String): Call<ContentfulDiscountBannerResponse>
}
