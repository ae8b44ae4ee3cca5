/*
 * Pairs lists of Mpp and Ipt entries; either list may be null.
 */
package de.belvevel.lib.api.model.customerprofile

data class PetProfile(
    val mpp: List<Mpp>?,
    val ipt: List<Ipt>?
)
