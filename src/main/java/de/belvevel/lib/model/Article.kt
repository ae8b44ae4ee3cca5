/*
 * Describes one cart line item with its price, quantity, subtotal, category and shop-related
 * identifiers.
 */
package de.belvevel.lib.model

data class Article(
    val bestPriceArticle: Boolean,
    val category: String,
    val giftVoucherArticle: Boolean,
    val id: Int,
    val name: String,
    val price: Double,
    val psId: String,
    val quantity: Int,
    val shop_id: String,
    val subtotal: Double,
    val type: String
)
