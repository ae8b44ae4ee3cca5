/*
 * Pairs a numeric customer id with the customer's email address.
 */
package de.belvevel.lib.api.model.orderquery

data class Customer(
    val customerId: Int,
    val email: String
)
