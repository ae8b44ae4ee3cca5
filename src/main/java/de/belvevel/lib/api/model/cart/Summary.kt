/*
 * Holds a cart's totals read from JSON. The two totals may be null, while articleCount is non-null
 * and var, so it can be updated later.
 */
package de.belvevel.lib.api.model.cart

import java.io.Serializable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Summary(
        @JsonProperty("grandTotal") val grandTotal: Double?,
        @JsonProperty("subTotal") val subTotal: Double?,
        @JsonProperty("articleCount") var articleCount: Int
) : Serializable
