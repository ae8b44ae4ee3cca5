/*
 * Groups discount and savings amounts with expiry, order, site and tier identifiers.
 */
package de.belvevel.lib.api.model.customerprofile

data class SavingPlan(
    val discounts:Double,
    val expiryDate: String,
    val orderId: Int,
    val savings: Double,
    val siteId: Int,
    val tierId: Int
)
