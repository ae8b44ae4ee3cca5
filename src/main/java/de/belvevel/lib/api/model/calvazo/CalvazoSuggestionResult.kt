/*
 * Holds one entry of a suggestion reply, with a type string and a list of Children; both fields
 * may be null.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvazoSuggestionResult(
    @JsonProperty("children") val children: List<Children>?,
    @JsonProperty("type") val type: String?
)
