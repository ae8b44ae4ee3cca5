/*
 * Wraps the single domain string for the site an order belongs to.
 */
package de.belvevel.lib.api.model.orderquery

data class Site(
    val domain: String
)
