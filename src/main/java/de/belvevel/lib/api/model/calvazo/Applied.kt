/*
 * Holds one applied filter decoded from JSON, with its title and type and its values as plain
 * strings rather than Value objects.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Applied(
    @JsonProperty("title")
    val title: String?,
    @JsonProperty("type")
    val type: String?,
    @JsonProperty("values")
    val values: List<String>?
)
