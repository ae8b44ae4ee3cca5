/*
 * Turns a list of cart variants into a map with one entry, keyed "&&products;", whose value joins
 * one product entry per variant. Each entry is made by filling a fixed placeholder template. The
 * placeholders take the product and variant IDs, the variant's 1-based position, its rating and
 * rating count, and its price with the currency code. The event282 segment is kept only when the
 * variant has a voucher label.
 */
package app.cart.errors

import de.belvevel.lib.api.model.contextapi.CurrencyFormat
import app.cart.variants.VariantData

object TrackingParamsBuilder {

    fun buildProductsMap(variants: List<VariantData>, currency: CurrencyFormat): HashMap<String, String> {
        val map = HashMap<String, String>()
        var productsTracking = ""
        var counter = 0
        for (data in variants) {
            // Pre-increment makes the first variant's position 1, the second 2, and so on.
            val number = ++counter
            var productTracking = "{pid};;;&&events=event128={event128}|event126={event126}|" +
                    "event509={event509}|event282={event282};eVar112={eVar112}|" +
                    "eVar113={eVar113}|eVar115={eVar115}|eVar110={eVar110}|eVar111={eVar111},"
            productTracking = productTracking.replace("{pid}",
                    data.productId.toString() + "." + data.article.variantId)
            productTracking = productTracking.replace("{event128}", 1.toString())
            productTracking = productTracking.replace("{event126}", 1.toString())
            productTracking = productTracking.replace("{event509}", 1.toString())
            productTracking = productTracking.replace("{eVar112}", number.toString())
            productTracking = productTracking.replace("{eVar110}", data.rating.toString())
            productTracking = productTracking.replace("{eVar111}", data.amountRating.toString())
            productTracking = productTracking.replace("{eVar113}", 1.toString())
            productTracking = productTracking.replace("{eVar115}",
                    data.price.toString() + " " + currency.code)
            // A null or empty voucher label counts as no discount.
            val isExistDiscount = !data.article.articleVoucherPrice.voucherLabel.isNullOrEmpty()
            productTracking = if (!isExistDiscount) {
                // The leading pipe is removed together with the placeholder, so no empty
                // "|event282=" segment is left behind.
                productTracking.replace(
                        "|event282={event282}", "")
            } else {
                productTracking.replace(
                        "{event282}", 1.toString())
            }
            // Every entry ends with a comma, including the last; an empty list leaves the value as
            // an empty string.
            productsTracking += productTracking
        }
        map["&&products;"] = productsTracking
        return map
    }

}
