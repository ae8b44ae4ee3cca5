package app.coupon

import android.content.Context
import app.core.CountryStore
import app.core.HttpClientFactory
import app.media.UrlUtil
import auth.session.WebCookieManager
import coupon.api.CouponApi
import de.belvevel.lib.api.api.params.CouponApiBody
import de.belvevel.lib.api.model.cart.CartMessage
import de.belvevel.lib.api.model.cart.CartModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Redeems a coupon on the shop cart of the current site (session from the "sid" cookie) and tells
 * listener the outcome: the updated cart, the cart's messages, or a rejection.
 */
class CouponController(
    private val context: Context,
    private val countryUtil: CountryStore,
    private val listener: CouponListener
) {

    interface CouponListener {
        fun onCartUpdated(cartModel: CartModel)
        fun onCartMessages(messageList: List<CartMessage>)
        fun onCouponRejected()
    }

    fun applyCoupon(couponApiBody: CouponApiBody) {
        val baseUrl = UrlUtil.baseUrl3
        val sid = baseUrl?.let { WebCookieManager.getCookieValue(WebCookieManager.getCookie2(it), "sid") }
        // Without a shop session there is no cart to redeem the coupon on.
        if (baseUrl == null || sid.isNullOrEmpty()) {
            listener.onCouponRejected()
            return
        }
        CouponApi("$baseUrl/", HttpClientFactory.createClient(context))
            .addCoupon(couponApiBody, sid, countryUtil.getCurrentCountry().id)
            .enqueue(object : Callback<CartModel> {
                override fun onResponse(call: Call<CartModel>, response: Response<CartModel>) {
                    val cart = response.body()
                    if (!response.isSuccessful || cart == null) {
                        listener.onCouponRejected()
                        return
                    }
                    val messages = cart.cartMessages.orEmpty()
                    // The shop answers a refused code with the unchanged cart and an error message.
                    if (messages.any { it.messageType?.contains("ERROR") == true }) {
                        listener.onCartMessages(messages)
                        listener.onCouponRejected()
                        return
                    }
                    listener.onCartUpdated(cart)
                    if (messages.isNotEmpty()) {
                        listener.onCartMessages(messages)
                    }
                }

                override fun onFailure(call: Call<CartModel>, t: Throwable) {
                    listener.onCouponRejected()
                }
            })
    }
}
