/*
 * Holds the href string that LinksX exposes as its last link.
 */
package de.belvevel.lib.api.model.orderquery

data class Last(
    val href: String
)
