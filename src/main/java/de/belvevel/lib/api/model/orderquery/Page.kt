/*
 * Pagination counters for an order query: the page number, the page size and the overall totals.
 */
package de.belvevel.lib.api.model.orderquery

data class Page(
    val number: Int,
    val size: Int,
    val totalElements: Int,
    val totalPages: Int
)
