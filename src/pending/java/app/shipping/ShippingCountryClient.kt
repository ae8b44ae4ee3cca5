package app.shipping

import ch.y_2
import de.belvevel.lib.api.model.cart.shippingcountry.ShippingCountryResponse
import retrofit2.Retrofit

class ShippingCountryClient(
    private val baseUrl: String,
    private val client: y_2
) {
    /**
     * Built once per client. Retrofit rejects a base URL without a trailing slash, and the service
     * paths are relative.
     */
    private val service: ShippingCountryService =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(zh.a_2.f())
            .build()
            .create(ShippingCountryService::class.java)

    fun getShippingCountry(siteId: Int): xh.a_2<ShippingCountryResponse> {
        return service.getShippingInfo(siteId)
    }
}
