/*
 * Holds a login name with a password that can be reassigned later.
 */
package de.belvevel.lib.api.model

data class UserCredentials(
    val username: String,
    var password: String
)
