package coupon.api

import de.belvevel.lib.api.api.params.CouponApiBody
import de.belvevel.lib.api.model.cart.CartModel
import retrofit2.Retrofit

class CouponApi(private val baseUrl: String, private val client: ch.y_2) {

    /**
     * The service is built once per instance from the given base URL and client. Retrofit rejects
     * a base URL that does not end in a slash.
     */
    private var service: CouponService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .g(client)
            .b(zh.a_2.f())
            .build().create(CouponService::class.java)

    fun addCoupon(couponApiBody: CouponApiBody, sId: String, siteId: Int): xh.a_2<CartModel> {
        return service.addCoupon(couponApiBody, sId, siteId)
    }

    fun removeCoupon(sId: String, siteId: Int, couponCode: String): xh.a_2<CartModel> {
        return service.removeCoupon(sId, siteId, couponCode)
    }

}
