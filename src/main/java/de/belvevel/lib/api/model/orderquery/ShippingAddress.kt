/*
 * A shipping address in which company, houseNumber and phone are typed Any, so they accept any
 * non-null value, not only strings.
 */
package de.belvevel.lib.api.model.orderquery

data class ShippingAddress(
    val city: String,
    val company: Any,
    val country: String,
    val countryISOCode: String,
    val firstName: String,
    val houseNumber: Any,
    val lastName: String,
    val phone: Any,
    val postalCode: String,
    val streetAddress: String,
    val title: String,
    val type: String
)
