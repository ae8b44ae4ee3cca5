/*
 * Declares a Retrofit GET for a site's shipping info, with siteId substituted into the relative
 * path.
 */
package app.shipping

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import de.belvevel.lib.api.model.cart.shippingcountry.ShippingCountryResponse

interface ShippingCountryService {

    @GET("cart/v1/sites/{siteId}/shippingInfo")
    fun getShippingInfo(
        @Path("siteId") siteId: Int
    ): Call<ShippingCountryResponse>
}
