package app.shipping

import ci.a_2
import ci.k_2
import ci.n_2
import ci.s_2
import de.belvevel.lib.api.api.params.ShippingFeesApiBody
import de.belvevel.lib.api.model.cart.CartModel

interface ShippingFeeService {

    /**
     * The fixed header declares the body as UTF-8 JSON, and siteId and sid fill the two path
     * segments.
     */
    @n_2("cart/v1/sites/{siteId}/{sid}/setDeliveryCountry")
    @k_2("Content-Type: application/json;charset=UTF-8")
    fun setDeliveryCountry(
        @a_2 shippingFeesApiBody: ShippingFeesApiBody,
        @s_2("siteId") siteId: Int,
        @s_2("sid") sid: String
    ): xh.a_2<CartModel>
}
