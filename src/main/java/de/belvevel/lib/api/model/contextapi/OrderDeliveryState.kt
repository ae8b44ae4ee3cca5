/*
 * Pairs two non-null Int values, minEdd and maxEdd, for an order.
 */
package de.belvevel.lib.api.model.contextapi

data class OrderDeliveryState(val minEdd: Int, val maxEdd: Int)
