/*
 * Posts in-app feedback through a Gson-backed Retrofit proxy of CyteVikService. It fills in the
 * site id from the constructor and a fixed caller tag, so callers supply only the body.
 */
package api

import de.belvevel.lib.api.model.cytevik.CyteVikRequestBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CyteVikClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
    private val siteId: Int,
) {
    /**
     * Sent as the x-caller header on every feedback request.
     */
    private val source = "mobile-app-android"

    private var service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CyteVikService::class.java)

    fun submitFeedback(body: CyteVikRequestBody) = service.submitFeedback(
        siteId = siteId,
        caller = source,
        body = body,
    )
}
