/*
 * Mirrors Country field for field and key for key, yet is a separate type, so a value of one
 * cannot be passed where the other is expected.
 */
package de.belvevel.lib.api.model.cart.shippingcountry

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; only translatedCountryName may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DefaultCountry(
    @JsonProperty("id")
    val id: Int,
    @JsonProperty("iso3166")
    val iso3166: String,
    @JsonProperty("name")
    val name: String,
    @JsonProperty("shortName")
    val shortName: String,
    @JsonProperty("translatedCountryName")
    val translatedCountryName: String?
)
