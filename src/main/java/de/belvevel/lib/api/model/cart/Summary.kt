package de.belvevel.lib.api.model.cart

import java.io.Serializable
import k2.JsonIgnoreProperties
import k2.JsonProperty

/**
 * articleCount is a non-null var that can be changed after parsing; both totals may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Summary(
        @JsonProperty("grandTotal") val grandTotal: Double?,
        @JsonProperty("subTotal") val subTotal: Double?,
        @JsonProperty("articleCount") var articleCount: Int
) : Serializable
