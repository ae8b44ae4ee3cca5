/*
 * Maps a voucher JSON object to typed fields; unknown properties are ignored and every field is
 * nullable, so missing keys arrive as null.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Voucher(
    @JsonProperty("discounted_price") val discounted_price: Double?,
    @JsonProperty("id") val id: Int?,
    @JsonProperty("label") val label: String?,
    @JsonProperty("type") val type: String?,
    @JsonProperty("value") val value: Double?
)
