/*
 * Nests the token's resource_access data under a single account field.
 */
package de.belvevel.lib.model

data class ResourceAccess(
    val account: Account
)
