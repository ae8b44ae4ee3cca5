/*
 * Has the same single href field as Self but is a separate type.
 */
package de.belvevel.lib.api.model.orderquery

data class SelfX(
    val href: String
)
