/*
 * Hands out one shared Contentful delivery client and rebuilds it, under a lock, when ApiConfig's
 * custom URL changes; callers should use getClient, since instance is only assigned there.
 */
package de.belvevel.lib.presentation.contentful

import app.imageurl.ApiConfig
import com.contentful.java.cda.CDAClient

object ClientProvider {

    private val LOCK = Any()
    lateinit var instance: CDAClient
    private var endpoint: String? = null

    @JvmStatic
    fun getClient(): CDAClient {
        synchronized(LOCK) {
            // A custom environment (EnvironmentDialog's custom_url) serves the delivery API as well
            val custom = ApiConfig.getCustomUrl()
            // A change from a custom URL to null also counts, so the client is rebuilt without an
            // endpoint override.
            if (!::instance.isInitialized || custom != endpoint) {
                endpoint = custom
                instance = CDAClient.builder()
                    .setEnvironment(getEnvironment())
                    .setSpace("YOUR_CONTENTFUL_SPACE_ID")
                    .setToken("YOUR_CONTENTFUL_ACCESS_TOKEN")
                    .apply { if (custom != null) setEndpoint(custom) }
                    .build()
            }
            return instance
        }
    }

    private fun getEnvironment() = "master"
}
