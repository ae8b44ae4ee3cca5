/*
 * Holds a single link string as an immutable value.
 */
package de.belvevel.lib.api.model.pdp.detail

data class AdditionalInfo(
    val link: String
)
