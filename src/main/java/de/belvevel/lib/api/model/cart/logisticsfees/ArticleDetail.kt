/*
 * Describes one article in LogisticFee.articleDetails; Jackson maps it from JSON, and it is
 * Serializable along with its parent.
 */
package de.belvevel.lib.api.model.cart.logisticsfees

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Extra JSON keys are skipped instead of failing the read, and each property takes the JSON key of
 * the same name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ArticleDetail(
    @JsonProperty("fullPictureUrl")
    val fullPictureUrl: String,
    @JsonProperty("id")
    val id: Int,
    @JsonProperty("productName")
    val productName: String,
    @JsonProperty("quantity")
    val quantity: Int,
    @JsonProperty("variantText")
    val variantText: String,
    @JsonProperty("weight")
    val weight: Double
) : Serializable
