/*
 * Top-level JSON reply bundling a list of Country entries, one DefaultCountry, a site id and free
 * delivery text.
 */
package de.belvevel.lib.api.model.cart.shippingcountry

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field is non-null; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ShippingCountryResponse(
    @JsonProperty("countries")
    val countries: List<Country>,
    @JsonProperty("defaultCountry")
    val defaultCountry: DefaultCountry,
    @JsonProperty("siteId")
    val siteId: Int,
    @JsonProperty("freeDeliveryInfo")
    val freeDeliveryInfo: String
)
