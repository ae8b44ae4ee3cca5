/*
 * Holds the search query, filter, category, sort and pet strings, and each one defaults to empty.
 */
package de.belvevel.lib.api.api.params

data class CalvazoRequestParams(
        var query: String = "",
        var filter: String = "",
        var category: String = "",
        var sort: String = "",
        var pet: String = "",
)
