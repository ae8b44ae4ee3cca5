/*
 * Holds one filter group decoded from JSON: a title, a type and a Value list; applied is the only
 * var here, so it alone can be changed after decoding.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class AllFilters(
    @JsonProperty("applied")
    var applied: Boolean?,
    @JsonProperty("title")
    val title: String?,
    @JsonProperty("type")
    val type: String?,
    @JsonProperty("values")
    val values: List<Value>?
)
