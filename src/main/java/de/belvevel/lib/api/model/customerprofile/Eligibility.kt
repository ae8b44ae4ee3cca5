/*
 * Pairs a required box string with an integer tier id; neither may be null.
 */
package de.belvevel.lib.api.model.customerprofile

data class Eligibility(
    val box: String,
    val tierId: Int
)
