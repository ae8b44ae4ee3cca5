/*
 * Pairs one order line with the product detail model that getAvailableArticles matched to it.
 */
package de.belvevel.lib.api.model.reorder

import de.belvevel.lib.api.model.orderquery.OrderLine
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel

data class ArticleAndProduct(
    val article: OrderLine,
    val productModel: ProductDetailModel,
)
