package de.belvevel.lib.api.model.cart

/**
 * Plain holder with no JSON mapping or Serializable; articleId and quantity default to 0.
 */
data class UndoArticle(
        var productTitle: String,
        var articleId: Int = 0,
        var quantity: Int = 0,
        var voucherApplied: Boolean
)
