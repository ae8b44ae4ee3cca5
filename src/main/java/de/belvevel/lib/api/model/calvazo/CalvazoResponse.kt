/*
 * Maps a JSON response onto nullable typed parts, binding each property to its JSON key through
 * @JsonProperty.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JSON keys without a matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CalvazoResponse(
    @JsonProperty("categories") val categories: Categories?,
    @JsonProperty("filters") val filters: Filters?,
    @JsonProperty("pagination") val pagination: Pagination?,
    @JsonProperty("results") val results: List<Result>?,
    @JsonProperty("rid") val rid: String?
)
