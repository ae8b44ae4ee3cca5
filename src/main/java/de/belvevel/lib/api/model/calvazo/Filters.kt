/*
 * Models filter data as two nullable lists: all filters and applied ones.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored, and applied is a var, so it can be reassigned after parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Filters (
    @JsonProperty("all") val all: List<AllFilters>?,
    @JsonProperty("applied") var applied: List<Applied>?,
)
