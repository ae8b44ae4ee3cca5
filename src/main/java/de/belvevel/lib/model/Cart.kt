/*
 * Groups a cart's articles, summary, currency and locale settings; discounts and fees are untyped
 * lists of Any.
 */
package de.belvevel.lib.model

data class Cart(
    val articles: List<Article>,
    val cartId: Int,
    val currency: String,
    val discounts: List<Any>,
    val domain: String,
    val fees: List<Any>,
    val locale: String,
    val selectedDeliveryServiceId: Int,
    val siteId: Int,
    val summary: Summary
)
