/*
 * Holds the href string that LinksX exposes as its next link.
 */
package de.belvevel.lib.api.model.orderquery

data class Next(
    val href: String
)
