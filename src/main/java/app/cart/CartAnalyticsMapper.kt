/*
 * Flattens a CartModel into a map of analytics tracking parameters. Article shop ids become the
 * products value. The grand total, fees and discounts add to one comma-separated events string and
 * to basket keys, and cart message keys form a final list. Fee, discount and message lists gain a
 * leading comma that is stripped before storing.
 */
package app.cart

import de.belvevel.lib.api.model.cart.Article
import de.belvevel.lib.api.model.cart.CartMessage
import de.belvevel.lib.api.model.cart.CartModel
import de.belvevel.lib.api.model.cart.Discount
import de.belvevel.lib.api.model.cart.Fee
import kotlin.math.abs

object CartAnalyticsMapper {

    private const val UNKNOWN = ""

    /**
     * Returns a new map on each call. &&products and &&events are always present, while the fee,
     * discount and message keys appear only when the cart has matching entries.
     */
    fun buildTrackingParams(cartModel: CartModel): HashMap<String, String> {
        val parameters = HashMap<String, String>()
        // Articles without a shopId are skipped; shop ids A then B give ";A;;;;,;B;;;;", with a
        // comma added only once a first entry exists.
        var productsValue = UNKNOWN
        // products
        cartModel.articles?.forEach { cartArticle: Article ->
            cartArticle.shopId?.let { shopId ->
                productsValue = if (productsValue.isEmpty()) {
                    ";{pid};;;;".replace("{pid}", shopId)
                } else {
                    productsValue + "," + ";{pid};;;;".replace("{pid}", shopId)
                }
            }
        }
        parameters["&&products"] = productsValue
        // cart view events
        var eventsValues = "event34,scView"
        cartModel.summary?.grandTotal?.let { grandTotal ->
            eventsValues += ",event111=${grandTotal.toDouble()}"
            parameters["a.basket.value"] = grandTotal.toDouble().toString()
        }
        var feeType = UNKNOWN
        cartModel.fees?.forEach { cartFeeModel: Fee ->
            cartFeeModel.type?.let {
                // Only fees typed exactly Shipping add an event. Several such fees each append
                // event481, but the map keeps the last subtotal. Every typed fee joins the list,
                // so Shipping then Service yields "Shipping,Service".
                if(it == "Shipping") {
                    eventsValues += ",event481=${cartFeeModel.subtotal}"
                    parameters["a.basket.fees.shipping"] = cartFeeModel.subtotal.toString()
                }
                feeType = feeType + "," + it
            }
        }
        if(feeType.isNotEmpty()) {
            parameters["a.basket.fees.list"] = feeType.removePrefix(",")
        }
        var discountType = UNKNOWN
        var totalDiscount = 0.0
        cartModel.discounts?.forEach { cartDiscountModel: Discount ->
            cartDiscountModel.type?.let {
                // Subtotals are counted as absolute values, and every typed discount adds to
                // totalDiscount even when it is none of the three named types. A Coupon of -5.0
                // and another type of -2.0 give list "Coupon" and ",event482=5.0,event484=7.0".
                val subTotal = abs(cartDiscountModel.subtotal)
                if(it == "SavingsPlan") {
                    discountType += "," + it
                    eventsValues += ",event483=$subTotal"
                    parameters["a.basket.discount.savingplan"] = subTotal.toString()
                }
                if(it == "Coupon") {
                    discountType += "," + it
                    eventsValues += ",event482=$subTotal"
                    parameters["a.basket.discount.coupon.value"] = subTotal.toString()
                    parameters["a.basket.discount.coupon.id"] = cartDiscountModel.couponId.toString()
                }
                if(it == "NewCustomer") {
                    discountType += "," + it
                    eventsValues += ",event485=$subTotal"
                    parameters["a.basket.discount.newcustomer"] = subTotal.toString()
                }
                totalDiscount += subTotal
            }
        }
        if(totalDiscount > 0.0) {
            eventsValues += ",event484=$totalDiscount"
            parameters["a.basket.discount.discountgroup"] = totalDiscount.toString()
        }
        if(discountType.isNotEmpty()) {
            parameters["a.basket.discount.list"] = discountType.removePrefix(",")
        }
        // Stored after the fee and discount loops so the string holds all their events; message
        // keys add none.
        parameters["&&events"] = eventsValues
        // cart messages
        var messageKeyValue = UNKNOWN
        cartModel.cartMessages?.forEach { cartMessageModel: CartMessage ->
            messageKeyValue = messageKeyValue + ",${cartMessageModel.messageKey}"
        }
        if(messageKeyValue.isNotEmpty()) {
            parameters["a.basket.message"] = messageKeyValue.removePrefix(",")
        }
        return parameters
    }
}
