/*
 * Two boolean display flags, compared by value as a data class.
 */
package de.belvevel.lib.api.model.contextapi

data class PdpObject(
    val showShippingCosts: Boolean,
    val showPriceInfo: Boolean
)
