/*
 * Builds a Retrofit CouponService once, at construction, from the given base URL and OkHttp
 * client, with Gson conversion. The add and remove methods forward to that service. They return
 * Calls that have not run yet, so the caller must execute or enqueue them.
 */
package coupon.api

import de.belvevel.lib.api.api.params.CouponApiBody
import de.belvevel.lib.api.model.cart.CartModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CouponApi(private val baseUrl: String, private val client: OkHttpClient) {

    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in "/", so a bad base URL makes
     * construction throw.
     */
    private var service: CouponService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(CouponService::class.java)

    fun addCoupon(couponApiBody: CouponApiBody, sId: String, siteId: Int): Call<CartModel> {
        return service.addCoupon(couponApiBody, sId, siteId)
    }

    fun removeCoupon(sId: String, siteId: Int, couponCode: String): Call<CartModel> {
        return service.removeCoupon(sId, siteId, couponCode)
    }

}
