package de.belvevel.lib.api.model.reorder

import de.belvevel.lib.api.model.orderquery.OrderLine
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel

data class ArticlesAndProductData(
    val articles: List<OrderLine>,
    val products: ProductListWithFeedbackModel,
) {
    /**
     * Keeps input order. Drops lines whose product is not in successList, or whose variant no
     * longer exists.
     */
    fun getAvailableArticles(): List<ArticleAndProduct> {
        val productIds = products.successList.map { it.product.shopIdentifier }.toSet()
        /*
         filter: actual products returned from productDetails query
         map: list of article and products where productOne corresponds to an articleOne
         filter: keep only entries whose article number suffix matches a variant of the product
         */
        val actualArticles =
            this.articles.filter {
                productIds.contains(it.productIdFromArticleNumber())
            }.map {
                // The earlier filter guarantees a match. With duplicate identifiers, the first
                // product wins.
                val product =
                    products.successList
                        .first { article -> article.product.shopIdentifier == it.productIdFromArticleNumber() }
                ArticleAndProduct(article = it, productModel = product)
            }.filter {
                // For "12345.7" the suffix is 7. It throws on a missing dot or a non-numeric
                // suffix.
                val suffix = it.article.articleNumber.split(".")[1].toInt()
                it.productModel.product.articles.any { e -> e.variantId == suffix }
            }
        return actualArticles
    }
}
