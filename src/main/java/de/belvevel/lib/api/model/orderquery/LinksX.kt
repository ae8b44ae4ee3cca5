/*
 * Groups first, last, next and self links for OrderQueryResponse; none is nullable.
 */
package de.belvevel.lib.api.model.orderquery

data class LinksX(
    val first: First,
    val last: Last,
    val next: Next,
    val self: SelfX
)
