/*
 * Builds a product's tracking string from product-level events and review variables, followed by
 * one ArticleTracking entry per non-null article; all of these are created in the constructor.
 * getEventNames merges article and product event names without duplicates.
 */
package app.product

import de.belvevel.lib.api.model.contextapi.CurrencyFormat
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel
import de.belvevel.lib.api.model.pdp.feedback.NumberOfReviews

class ProductTracking2(private val product: ProductDetailModel,
                       private val currency: CurrencyFormat) {

    private val events = mutableMapOf<String, String>()
    private val variables = mutableMapOf<String, String>()
    private var articles: List<ArticleTracking> = listOf()

    init {

        addEvents()
        addReviewVariables()
        addArticles()
    }

    private fun addArticles() {
        // If the product or its article list is null, the list stays empty. The index counts only
        // non-null articles.
        articles = product.product?.articles?.filterNotNull()?.mapIndexed { index, article ->
            ArticleTracking(article, product, index, currency)
        } ?: return
    }

    private fun addReviewVariables() {

        val feed = product.feedbackAggregate
        val averageRating: Float? = feed?.averageRating
        val reviews: NumberOfReviews? = product.feedbackAggregate?.numberOfReviews
        val numberOfReviewsTotal: Int = reviews?.total?.let { it } ?: 0

        variables["eVar111"] = numberOfReviewsTotal.toString()

        if (numberOfReviewsTotal > 0) {
            // The average rating is truncated to an integer and becomes an empty string when
            // missing. It is set only when reviews exist.
            variables["eVar110"] = (averageRating?.toInt() ?: "").toString()
        }
    }

    private fun addEvents() {
        events["event141"] = "1"
        events["event144"] = "1"
    }

    fun getEventNames(): String {

        val articleEvents: MutableList<String> = ArrayList()

        for (article in articles) {
            articleEvents.addAll(article.getEventNames())
        }

        // Article events come first, then product events, and distinct keeps the first occurrence
        // of each name.
        val distinctEvents = listOf(articleEvents, events.keys.toList())
                .flatten()
                .distinct()
                .joinToString(",")


        return distinctEvents
    }

    fun buildTrackingString(): String {

        // Without a product model no entry is built, and the article entries are dropped with it.
        val productModel = product.product ?: return ""

        var productString = ";" +
                productModel.shopIdentifier +
                ";;;" +
                events.map { "${it.key}=${it.value}" }.joinToString("|") +
                ";" +
                variables.map { "${it.key}=${it.value}" }.joinToString("|")

        // Each article entry is appended after a comma. For shop identifier S and one article V
        // this gives ";S;;;event141=1|event144=1;eVar111=0,;S.V;;;...".
        for (article in articles) {
            productString += "," + article.buildTrackingString()
        }

        return productString
    }
}
