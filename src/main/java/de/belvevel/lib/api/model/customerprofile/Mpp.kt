/*
 * Holds an integer id together with a type string from a profile.
 */
package de.belvevel.lib.api.model.customerprofile

data class Mpp(
    val id: Int,
    val type: String
)
