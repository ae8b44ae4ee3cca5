package de.belvevel.lib.api.model.contextapi

/**
 * All four fields are non-null strings, unlike the nullable CalvazoSearch endpoints.
 */
data class KeycloakService(
    val baseUrl: String,
    val loginWebsite: String,
    val clientId: String,
    val redirectUrl: String
)
