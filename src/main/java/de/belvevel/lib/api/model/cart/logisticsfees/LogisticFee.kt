/*
 * Jackson binds the JSON into this class and goes on into ArticleDetail for each list element,
 * FeeDetails and OverlayText. All four types are Serializable, so the whole object graph can be
 * serialized together.
 */
package de.belvevel.lib.api.model.cart.logisticsfees

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * overlayText is the only nullable property here, so its JSON value may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LogisticFee(
    @JsonProperty("articleDetails")
    val articleDetails: List<ArticleDetail>,
    @JsonProperty("currency")
    val currency: String,
    @JsonProperty("feeDetails")
    val feeDetails: FeeDetails,
    @JsonProperty("totalLogisticsFee")
    val totalLogisticsFee: Double,
    @JsonProperty("totalLogisticsFeeEur")
    val totalLogisticsFeeEur: Double,
    @JsonProperty("totalWeight")
    val totalWeight: Double,
    @JsonProperty("overlayText")
    val overlayText: OverlayText?
) : Serializable
