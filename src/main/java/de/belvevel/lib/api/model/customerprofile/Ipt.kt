/*
 * Holds two strings from a profile entry: a criteria and a type.
 */
package de.belvevel.lib.api.model.customerprofile

data class Ipt(
        val criteria: String,
        val type: String
)
