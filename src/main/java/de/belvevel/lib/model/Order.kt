/*
 * Links an order id to its cart and payment status.
 */
package de.belvevel.lib.model

data class Order(
		val delivery: Any,
		val id: Int,
		val order_cart: OrderCart,
		val payment_status: String
)
