/*
 * Carries one cart fee read from JSON by Jackson, with an absolute or percentage price and a
 * subtotal, all nullable.
 */
package de.belvevel.lib.api.model.cart

import java.io.Serializable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This is a plain class, not a data class, so fees compare by identity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Fee(
        @JsonProperty("type") val type: String?,
        @JsonProperty("name") val name: String?,
        @JsonProperty("description") val description: String?,
        @JsonProperty("absolutePrice") val absolutePrice: Double?,
        @JsonProperty("percentagePrice") val percentagePrice: Double?,
        @JsonProperty("subtotal") val subtotal: Double?
) : Serializable
