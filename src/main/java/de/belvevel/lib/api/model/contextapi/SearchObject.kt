/*
 * Pairs a base URL string with an integer project id.
 */
package de.belvevel.lib.api.model.contextapi

data class SearchObject(
    val baseUrl: String,
    val projectId: Int
)
