/*
 * Pairs a sort key, which defaults to "score", with an optional direction that stays null unless
 * set.
 */
package de.belvevel.lib.api.api.params

data class CalvazoSortParams(
        var sort: String = "score",
        var sortDirection: String? = null,
        )
