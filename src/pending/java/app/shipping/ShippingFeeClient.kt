package app.shipping

import ch.y_2
import de.belvevel.lib.api.api.params.ShippingFeesApiBody
import de.belvevel.lib.api.model.cart.CartModel
import retrofit2.Retrofit

class ShippingFeeClient(
    baseUrl: String,
    client: y_2
) {

    /**
     * Built once at construction. baseUrl and client are used only here and are not kept as
     * fields.
     */
    private val service: ShippingFeeService =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(zh.a_2.f())
            .build()
            .create(ShippingFeeService::class.java)

    fun getShippingFees(
        body: ShippingFeesApiBody,
        siteId: Int,
        sid: String
    ): xh.a_2<CartModel> {
        // Calls setDeliveryCountry for the given site and sid, and the reply is a cart model.
        return service.setDeliveryCountry(
            body,
            siteId,
            sid
        )
    }
}
