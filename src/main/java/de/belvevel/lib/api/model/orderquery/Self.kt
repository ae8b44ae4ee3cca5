/*
 * Holds a single link target as an href string and nothing else.
 */
package de.belvevel.lib.api.model.orderquery

data class Self(
    val href: String
)
