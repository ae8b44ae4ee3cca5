/*
 * Wraps one Order, so the order sits under an outer order key.
 */
package de.belvevel.lib.model

data class OrderData(
        val order: Order
)
