/*
 * Holds the weight and fee figures kept in LogisticFee.feeDetails, filled by Jackson from the
 * nested JSON object.
 */
package de.belvevel.lib.api.model.cart.logisticsfees

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only bandWeight is non-nullable; the other three may arrive as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FeeDetails(
    @JsonProperty("bandWeight")
    val bandWeight: Double,
    @JsonProperty("baseWeight")
    val baseWeight: Double?,
    @JsonProperty("feeFactor")
    val feeFactor: Int?,
    @JsonProperty("feeValue")
    val feeValue: Double?
) : Serializable
