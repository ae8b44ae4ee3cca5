/*
 * Holds two nullable strings for the search and tracking endpoints.
 */
package de.belvevel.lib.api.model.contextapi

data class CalvazoSearch(
    val calvazoSearchApi: String?,
    val calvazoTrackingApi: String?
)
