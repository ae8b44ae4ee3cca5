/*
 * Builds a Retrofit proxy of ShippingFeeService with Gson at construction. getShippingFees
 * forwards to its setDeliveryCountry PATCH and returns the unexecuted Call.
 */
package app.shipping

import okhttp3.OkHttpClient
import de.belvevel.lib.api.api.params.ShippingFeesApiBody
import de.belvevel.lib.api.model.cart.CartModel
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ShippingFeeClient(
    baseUrl: String,
    client: OkHttpClient
) {

    private val service: ShippingFeeService =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ShippingFeeService::class.java)

    fun getShippingFees(
        body: ShippingFeesApiBody,
        siteId: Int,
        sid: String
    ): Call<CartModel> {
        // Passes body, siteId and sid in the service's order: both path values fill the URL, and
        // Gson serializes the body as JSON.
        return service.setDeliveryCountry(
            body,
            siteId,
            sid
        )
    }
}
