/*
 * Holds the order resources whose lines uniqueArticles flattens and deduplicates.
 */
package de.belvevel.lib.api.model.orderquery

data class Embedded(
    val orderResourceList: List<OrderResource>
)
