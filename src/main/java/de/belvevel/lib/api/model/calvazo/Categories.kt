/*
 * Wraps a category listing from JSON: a list of All entries plus applied as a single string, with
 * unknown keys skipped.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Categories(
    @JsonProperty("all")
    val all: List<All>?,
    @JsonProperty("applied")
    val applied: String?
)
