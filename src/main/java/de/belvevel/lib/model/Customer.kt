/*
 * Holds a customer's id, email, delivery address, terms value and type.
 */
package de.belvevel.lib.model

data class Customer(
    val customerId: Int,
    val delivery_address: DeliveryAddress,
    val email: String,
    val tnc: String,
    val type: String
)
