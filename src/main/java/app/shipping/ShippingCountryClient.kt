/*
 * Builds one Retrofit proxy of ShippingCountryService per instance from the given base URL and
 * OkHttp client, using a Gson converter. getShippingCountry returns an unexecuted Call that the
 * caller must execute or enqueue.
 */
package app.shipping

import okhttp3.OkHttpClient
import de.belvevel.lib.api.model.cart.shippingcountry.ShippingCountryResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ShippingCountryClient(
    private val baseUrl: String,
    private val client: OkHttpClient
) {
    /**
     * Retrofit's baseUrl throws IllegalArgumentException unless the URL's path ends in a slash.
     */
    private val service: ShippingCountryService =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ShippingCountryService::class.java)

    fun getShippingCountry(siteId: Int): Call<ShippingCountryResponse> {
        return service.getShippingInfo(siteId)
    }
}
