package de.belvevel.lib.presentation.contentful

import com.contentful.java.cda.CDAClient

object ClientProvider {

    private val LOCK = Any()
    lateinit var instance: CDAClient

    @JvmStatic
    fun getClient(): CDAClient {
        // The lock makes the initialized check and the assignment one step, so concurrent first
        // callers build one shared client.
        synchronized(LOCK) {
            if (!::instance.isInitialized) {
                instance = CDAClient.builder()
                    .setEnvironment(getEnvironment())
                    .setSpace("YOUR_CONTENTFUL_SPACE_ID")
                    .setToken("YOUR_CONTENTFUL_ACCESS_TOKEN")
                    .build()
            }
            return instance
        }
    }

    private fun getEnvironment() = "master"
}
