/*
 * Carries the delivery country as its only required field.
 */
package de.belvevel.lib.api.api.params

data class ShippingFeesApiBody(
        var deliveryCountry: String,
)
