/*
 * Describes one cart discount read from JSON by Jackson, kept Serializable alongside CartModel.
 */
package de.belvevel.lib.api.model.cart

import java.io.Serializable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The discount is given as absoluteDiscount or percentageDiscount, both nullable Int. subtotal and
 * couponActive are non-null, and couponCode and couponId are var, so they can be set after
 * reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Discount(
        @JsonProperty("type") val type: String?,
        @JsonProperty("selCode") val selCode: String?,
        @JsonProperty("absoluteDiscount") val absoluteDiscount: Int?,
        @JsonProperty("percentageDiscount") val percentageDiscount: Int?,
        @JsonProperty("couponCode") var couponCode: String?,
        @JsonProperty("couponId") var couponId: Long?,
        @JsonProperty("subtotal") val subtotal: Double,
        @JsonProperty("name") val name: String?,
        @JsonProperty("couponActive") val couponActive: Boolean
) : Serializable
