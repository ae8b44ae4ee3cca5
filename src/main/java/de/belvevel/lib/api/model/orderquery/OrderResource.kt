/*
 * An immutable order record that nests links, billing and shipping addresses, the customer, the
 * site and the order lines; none of its properties is nullable.
 */
package de.belvevel.lib.api.model.orderquery

data class OrderResource(
    val _links: Links,
    val billingAddress: BillingAddress,
    val channel: String,
    val created: String,
    val currency: String,
    val customer: Customer,
    val exchangeRate: Int,
    val invoiceCurrency: String,
    val locale: String,
    val orderId: Int,
    val orderLines: List<OrderLine>,
    val shippingAddress: ShippingAddress,
    val site: Site,
    val totalValue: Double
)
