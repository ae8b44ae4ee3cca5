package de.belvevel.lib.api.model.orderquery

data class OrderLine(
    val articleNumber: String,
    val feeType: String,
    val id: Int,
    val quantity: Int,
    val shopArticleId: Int,
    val taxRate: Int,
    val totalValue: Double,
    val type: String,
    val unitValue: Double
) {
    // The product id is the part of the article number before the first dot.
    fun productIdFromArticleNumber(): String {
        // For example, "12345.6" gives "12345". Without a dot, the whole article number is
        // returned.
        return articleNumber.split(".").firstOrNull()
            ?: error("Invalid articleNumber: $articleNumber")
    }
}
