/*
 * Maps one node of a recursive JSON tree, where each node may nest further nodes under the "child"
 * key.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are skipped and absent keys bind as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Child(
    @JsonProperty("count")
    val count: Int?,
    @JsonProperty("level")
    val level: Int?,
    @JsonProperty("search_title")
    val search_title: String?,
    @JsonProperty("title")
    val title: String?,
    @JsonProperty("child")
    val child: List<Child>?
)
