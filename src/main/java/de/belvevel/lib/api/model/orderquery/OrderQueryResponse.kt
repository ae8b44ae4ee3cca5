package de.belvevel.lib.api.model.orderquery

data class OrderQueryResponse(
    val _embedded: Embedded?,
    val _links: LinksX,
    val page: Page
) {
    // Order lines of all orders, deduplicated by type and article number, keeping only articles.
    fun uniqueArticles(): List<OrderLine> {
        // A null _embedded yields an empty list. Among duplicates, the first order line is kept
        // and later ones are dropped.
        return _embedded?.orderResourceList.orEmpty()
            .flatMap { it.orderLines }
            .distinctBy { it.type + it.articleNumber }
            .filter { it.type == "article" }
    }
}
