/*
 * Holds one labelled entry with an optional count, currency details and a value kept as a String;
 * all fields may be null.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Value(
    @JsonProperty("count") val count: Int?,
    @JsonProperty("currency") val currency: String?,
    @JsonProperty("currency_symbol") val currency_symbol: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("value") val value: String?
)
