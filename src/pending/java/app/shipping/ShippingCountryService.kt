package app.shipping

import ci.f_2
import ci.s_2
import de.belvevel.lib.api.model.cart.shippingcountry.ShippingCountryResponse

interface ShippingCountryService {

    /**
     * The path has no leading slash, so it resolves beneath the base URL's path.
     */
    @f_2("cart/v1/sites/{siteId}/shippingInfo")
    fun getShippingInfo(
        @s_2("siteId") siteId: Int
    ): xh.a_2<ShippingCountryResponse>
}
