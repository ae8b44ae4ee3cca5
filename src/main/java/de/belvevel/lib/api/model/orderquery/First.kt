/*
 * Holds the href string that LinksX exposes as its first link.
 */
package de.belvevel.lib.api.model.orderquery

data class First(
    val href: String
)
