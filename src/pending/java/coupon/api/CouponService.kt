package coupon.api

import ci.a_2
import ci.b_2
import ci.k_2
import ci.n_2
import ci.s_2
import ci.t_2
import de.belvevel.lib.api.api.params.CouponApiBody
import de.belvevel.lib.api.model.cart.CartModel

/**
 * In each path, {siteId} and {sid} are filled from the parameters of the same name.
 */
interface CouponService {

    @k_2("Content-Type: application/json;charset=UTF-8",
            "Accept: application/json", "X-Caller: shop-checkout")
    @n_2("cart/v1/sites/{siteId}/{sid}/addCoupon ")
    fun addCoupon(@a_2 couponApiBody: CouponApiBody,
                  @s_2("sid") sid: String,
                  @s_2("siteId") siteId: Int): xh.a_2<CartModel>

    @b_2("cart/v1/sites/{siteId}/{sid}/removeCoupon ")
    @k_2("Content-Type: application/json;charset=UTF-8",
            "Accept: application/json", "X-Caller: shop-checkout")
    fun removeCoupon(@s_2("sid") sid: String,
                     @s_2("siteId") siteId: Int,
                     @t_2("couponCode") couponCode: String): xh.a_2<CartModel>
}
