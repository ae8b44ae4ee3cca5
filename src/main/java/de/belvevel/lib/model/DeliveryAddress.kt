/*
 * Holds one recipient's name, company and postal location as eight non-null strings.
 */
package de.belvevel.lib.model

data class DeliveryAddress(
    val city: String,
    val company: String,
    val country: String,
    val firstName: String,
    val lastName: String,
    val postCode: String,
    val region: String,
    val street: String
)
