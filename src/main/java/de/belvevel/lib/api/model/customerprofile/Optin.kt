/*
 * Records an optin integer, an sId and a timestamp kept as text.
 */
package de.belvevel.lib.api.model.customerprofile

data class Optin(
    val optin: Int,
    val sId: Int,
    val timestamp: String
)
