package de.belvevel.lib.api.model.calvazo

import k2.n_2
import k2.r_2

/**
 * All fields are nullable, so callers must handle an absent results list, rid or redirect_uri.
 */
@n_2(ignoreUnknown = true)
data class CalvazoSuggestionResponse(
    @r_2("redirect_uri") val redirect_uri: String?,
    @r_2("results") val results: List<CalvazoSuggestionResult>?,
    @r_2("rid") val rid: String?
)
