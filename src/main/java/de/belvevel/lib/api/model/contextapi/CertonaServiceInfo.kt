/*
 * Holds a base URL and an app id, both required strings.
 */
package de.belvevel.lib.api.model.contextapi

data class CertonaServiceInfo(
    val baseUrl: String,
    val appId: String
)
