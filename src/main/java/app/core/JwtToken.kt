/*
 * Wraps a JWT and decodes its second dot-separated part as URL-safe Base64 JSON into a JWTPayload,
 * exposing the email and an issuer-host check. fromToken reuses the last instance while the same
 * token string is passed, so the payload is parsed once per token.
 */
package app.core

import com.google.gson.Gson
import android.util.Base64
import app.imageurl.ApiConfig
import de.belvevel.lib.model.JWTPayload

class JwtToken private constructor(private val token: String?) {
    companion object {
        private var lastToken: String? = null
        private var instance: JwtToken = JwtToken(null)

        @JvmStatic
        fun fromToken(token: String?): JwtToken = getOrCreate(token)

        private fun getOrCreate(newToken: String?): JwtToken {
            if (newToken != lastToken) {
                instance = JwtToken(newToken)
                lastToken = newToken
            }
            return instance
        }
    }

    /**
     * Parsed once at construction, after the constructor has set token.
     */
    private val payload: JWTPayload? = parsePayload()

    fun parsePayload(): JWTPayload? {
        if (token != null) {
            val parts = token.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            if (parts.size > 1) {
                return Gson().fromJson(decodeBase64(parts[1]), JWTPayload::class.java)
            }
        }
        return null
    }

    private fun decodeBase64(base64: String?): String {
        return String(Base64.decode(base64, Base64.URL_SAFE))
    }

    val email: String?
        get() = if (payload != null) payload.email else null

    /**
     * Returns false whenever the issuer, the payload or its iss claim is null.
     */
    fun matchesIssuer(issuer: String?): Boolean {
        if (issuer != null && payload != null && payload.iss != null) {
            return ApiConfig.extractHost(payload.iss) == ApiConfig.extractHost(issuer)
        }
        return false
    }
}
