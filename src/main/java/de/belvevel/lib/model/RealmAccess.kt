/*
 * Holds role names from a token's realm_access claim as plain strings.
 */
package de.belvevel.lib.model

data class RealmAccess(
    val roles: List<String>
)
