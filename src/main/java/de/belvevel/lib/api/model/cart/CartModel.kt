/*
 * Holds one shopping cart as Jackson reads it from JSON, with its articles, discounts, fees,
 * logistic fee, summary and messages nested in one Serializable object.
 */
package de.belvevel.lib.api.model.cart

import de.belvevel.lib.api.model.cart.logisticsfees.LogisticFee
import java.io.Serializable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped rather than failing the read. Only articles, discounts and summary
 * are var, so just those can be replaced after reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CartModel(
        @JsonProperty("sid") val sid: String,
        @JsonProperty("currency") val currency: String?,
        @JsonProperty("locale") val locale: String?,
        @JsonProperty("selectedDeliveryCountry") val selectedDeliveryCountry: String,
        @JsonProperty("articles") var articles: List<Article>?,
        @JsonProperty("discounts") var discounts: List<Discount>?,
        @JsonProperty("fees") val fees: List<Fee>?,
        @JsonProperty("logisticFee") val logisticFee: LogisticFee?,
        @JsonProperty("summary") var summary: Summary?,
        @JsonProperty("cartMessages") val cartMessages: List<CartMessage>?,
        @JsonProperty("selectedDeliveryCountryName") val selectedDeliveryCountryName: String?
) : Serializable
