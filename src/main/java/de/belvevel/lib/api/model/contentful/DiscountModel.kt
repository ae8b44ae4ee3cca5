/*
 * Discount banner text fields; discountValue is kept as a string, not a number.
 */
package de.belvevel.lib.api.model.contentful

data class DiscountModel(
    val disclaimer: String,
    val discountValue: String,
    val headline: String
)
