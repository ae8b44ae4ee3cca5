/*
 * Wraps a single non-null provider name, used by OrderCart for the chosen carrier.
 */
package de.belvevel.lib.model

data class DeliveryServiceProvider(
    val name: String
)
