/*
 * Holds only a self link, whereas LinksX adds first, last and next.
 */
package de.belvevel.lib.api.model.orderquery

data class Links(
    val self: Self
)
