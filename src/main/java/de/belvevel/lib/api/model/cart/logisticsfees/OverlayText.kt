/*
 * Holds a message, a link target and a link label that LogisticFee.overlayText may carry, and all
 * three strings are non-null.
 */
package de.belvevel.lib.api.model.cart.logisticsfees

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class OverlayText(
    @JsonProperty("message")
    val message: String,
    @JsonProperty("targetURL")
    val targetURL: String,
    @JsonProperty("linkText")
    val linkText: String
) : Serializable
