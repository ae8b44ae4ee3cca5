/*
 * Builds one article's tracking entry. The constructor fills an event map and a variable map, and
 * buildTrackingString serializes them as ";shopIdentifier.variantId;;;events;variables", with
 * pairs joined by "|".
 */
package app.product

import de.belvevel.lib.api.model.contextapi.CurrencyFormat
import de.belvevel.lib.api.model.pdp.detail.Article
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel

class ArticleTracking(private val article: Article,
                      private val product: ProductDetailModel,
                      private val position: Int,
                      private val currency: CurrencyFormat) {

    /**
     * These maps keep insertion order, so the serialized pairs come out in the order they were
     * added.
     */
    private val events = mutableMapOf<String, String>()
    private val variables = mutableMapOf<String, String>()

    init {

        addEvents()
        addVariables()
    }

    private fun addVariables() {
        // The position is zero-based, so the first article reports 1.
        variables["eVar114"] = (position + 1).toString()

        val articlePrice = article.getArticlePrice()
        // A missing price is reported as "unknown", followed by the currency code.
        val productPriceStr = articlePrice?.let { "$it" } ?: "unknown"

        variables["eVar115"] = "$productPriceStr ${currency.code}"
    }

    private fun addEvents() {
        events["event80"] = "1"
        events["event128"] = "1"

        // Runs for articles whose availability is false or null.
        if (article.available != true) {
            events["event81"] = "1"
            events["event131"] = "1"
        }

        if (hasVoucherForArticle(product)) {
            events["event282"] = "1"
        }
    }

    private fun hasVoucherForArticle(product: ProductDetailModel): Boolean {
        // True when any shop article with this article's id carries a voucher label. Any null
        // along the chain yields false.
        return product.articleVoucherPrice?.shopArticles?.filter {
            it.articleId == article.id && it.voucherLabel != null
        }?.isNotEmpty() ?: false
    }

    fun getEventNames(): List<String> {
        return events.keys.toList()
    }

    fun buildTrackingString(): String {
        return ";" +
                "${product.product?.shopIdentifier}.${article.variantId}" +
                ";;;" +
                events.map { "${it.key}=${it.value}" }.joinToString("|") +
                ";" +
                variables.map { "${it.key}=${it.value}" }.joinToString("|")
    }
}
