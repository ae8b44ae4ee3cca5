/*
 * Maps a JSON suggestion reply onto three nullable fields, so a missing key leaves null instead of
 * failing deserialization.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys not declared here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvazoSuggestionResponse(
    @JsonProperty("redirect_uri") val redirect_uri: String?,
    @JsonProperty("results") val results: List<CalvazoSuggestionResult>?,
    @JsonProperty("rid") val rid: String?
)
