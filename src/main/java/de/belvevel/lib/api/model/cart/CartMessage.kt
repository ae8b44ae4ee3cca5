/*
 * Models one cart notice bound from JSON by Jackson, with flags for blocking the overview and
 * invalidating the cart, a message key with its parameters, placements and an optional translated
 * text.
 */
package de.belvevel.lib.api.model.cart

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; blockedOnOverview, invalidateCart, messageKey and placements are
 * declared non-null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CartMessage(
    @JsonProperty("blockedOnOverview") val blockedOnOverview:Boolean,
    @JsonProperty("code") val code:String?,
    @JsonProperty("couponCode") val couponCode:String?,
    @JsonProperty("invalidateCart") val invalidateCart:Boolean,
    @JsonProperty("messageKey") val messageKey:String,
    @JsonProperty("messageParams") val messageParams:List<Any>?,
    @JsonProperty("placements") val placements:List<String>,
    @JsonProperty("type") val type:String?,
    @JsonProperty("messageType") val messageType:String?,
    @JsonProperty("translatedMessage") val translatedMessage:String?
) : Serializable
