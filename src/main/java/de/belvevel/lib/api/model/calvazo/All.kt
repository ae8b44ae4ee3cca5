/*
 * Holds one category entry decoded from JSON by Jackson, with titles, a level, a count and nested
 * Child entries; any missing key decodes to null.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class All(
    @JsonProperty("child")
    val child: List<Child>?,
    @JsonProperty("count")
    val count: Int?,
    @JsonProperty("level")
    val level: Int?,
    @JsonProperty("search_title")
    val search_title: String?,
    @JsonProperty("title")
    val title: String?
)
