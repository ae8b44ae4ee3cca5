/*
 * Groups the cart, customer, delivery provider and payment method for one order.
 */
package de.belvevel.lib.model

data class OrderCart(
		val cart: Cart,
		val customer: Customer,
		val delivery_service_provider: DeliveryServiceProvider,
		val payment_method: String
)
