/*
 * Wraps a Gson-backed Retrofit proxy of ShopCategoriesService and adds a fixed API key, so callers
 * pass only the site id and the local string for the header request.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ShopCategoriesClient(
    baseUrl: String,
    client: OkHttpClient,
) {
    private var service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ShopCategoriesService::class.java)

    fun fetchCategories(siteId: Int, local: String) = service.fetchHeader(
        siteId = siteId,
        local = local,
        apiKey = "YOUR_SHOP_CATEGORIES_API_KEY",
    )
}
