/*
 * Holds token claims as typed fields whose snake_case names match the claim keys, so a
 * deserializer can map them directly.
 */
package de.belvevel.lib.model

data class JWTPayload(
    val acr: String,
    val aud: String,
    val auth_time: Int,
    val azp: String,
    val customerId: Long,
    val email: String,
    val exp: Int,
    val family_name: String,
    val given_name: String,
    val iat: Int,
    val iss: String,
    val jti: String,
    val nbf: Int,
    val preferred_username: String,
    val realm_access: RealmAccess,
    val resource_access: ResourceAccess,
    val scope: String,
    val session_state: String,
    val sub: String,
    val typ: String
)
