/*
 * Retrofit declaration of the cart coupon endpoints. Both requests send JSON content and accept
 * headers plus a fixed X-Caller header. Both fill the siteId and sid path segments and return the
 * updated CartModel.
 */
package coupon.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query
import de.belvevel.lib.api.api.params.CouponApiBody
import de.belvevel.lib.api.model.cart.CartModel

interface CouponService {

    @Headers("Content-Type: application/json;charset=UTF-8",
            "Accept: application/json", "X-Caller: shop-checkout")
    /**
     * Adding a coupon sends the CouponApiBody, converted to JSON by the Gson factory, as the PATCH
     * body.
     */
    @PATCH("cart/v1/sites/{siteId}/{sid}/addCoupon ")
    fun addCoupon(@Body couponApiBody: CouponApiBody,
                  @Path("sid") sid: String,
                  @Path("siteId") siteId: Int): Call<CartModel>

    @DELETE("cart/v1/sites/{siteId}/{sid}/removeCoupon ")
    @Headers("Content-Type: application/json;charset=UTF-8",
            "Accept: application/json", "X-Caller: shop-checkout")
    /**
     * Removing a coupon sends the code as a query parameter, because this DELETE request has no
     * body.
     */
    fun removeCoupon(@Path("sid") sid: String,
                     @Path("siteId") siteId: Int,
                     @Query("couponCode") couponCode: String): Call<CartModel>
}
