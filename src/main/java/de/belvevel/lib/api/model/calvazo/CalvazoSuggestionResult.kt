package de.belvevel.lib.api.model.calvazo

import k2.n_2
import k2.r_2

/**
 * Both fields are nullable, so children and type must be null-checked before use.
 */
@n_2(ignoreUnknown = true)
data class CalvazoSuggestionResult(
    @r_2("children") val children: List<Children>?,
    @r_2("type") val type: String?
)
