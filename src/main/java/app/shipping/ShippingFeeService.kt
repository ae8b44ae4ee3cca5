/*
 * Declares a Retrofit PATCH that sends ShippingFeesApiBody as UTF-8 JSON to a path built from
 * siteId and sid, and reads the reply as CartModel.
 */
package app.shipping

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.Path
import de.belvevel.lib.api.api.params.ShippingFeesApiBody
import de.belvevel.lib.api.model.cart.CartModel

interface ShippingFeeService {

    @PATCH("cart/v1/sites/{siteId}/{sid}/setDeliveryCountry")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun setDeliveryCountry(
        @Body shippingFeesApiBody: ShippingFeesApiBody,
        @Path("siteId") siteId: Int,
        @Path("sid") sid: String
    ): Call<CartModel>
}
