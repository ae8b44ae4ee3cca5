/*
 * Data class wrapping one required, non-null list of Ipt values.
 */
package de.belvevel.lib.api.model.customerprofile

data class ChurnFactorUntilDates(
    val ipt: List<Ipt>
)
