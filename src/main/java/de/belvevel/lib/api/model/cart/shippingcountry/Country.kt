/*
 * Maps one country object from JSON, binding each field to the key its annotation names.
 */
package de.belvevel.lib.api.model.cart.shippingcountry

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are ignored; only translatedCountryName accepts null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Country(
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
