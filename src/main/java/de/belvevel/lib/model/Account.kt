/*
 * Holds the list of role names attached to an account.
 */
package de.belvevel.lib.model

data class Account(
    val roles: List<String>
)
