/*
 * Builds a CalvazoTrackingService once, at construction, from the given base URL and OkHttp
 * client, using Gson to serialize event bodies, and exposes it through a single send method.
 */
package app.search.sort

import retrofit2.converter.gson.GsonConverterFactory as RetrofitFactory
import okhttp3.OkHttpClient as HttpClient
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import retrofit2.Retrofit
import retrofit2.Call as ApiCall

/**
 * HTTP client for sending tracking events to the Calvazo API.
 */
class CalvazoTrackingClient(baseUrl: String, client: HttpClient) {
    private val service: CalvazoTrackingService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(RetrofitFactory.create())
        .build()
        .create(CalvazoTrackingService::class.java)

    /**
     * Returns the call without running it, so nothing is posted until the caller executes or
     * enqueues it.
     */
    fun sendEvent(payload: CalvazoEventBody): ApiCall<Any> {
        return service.sendEvent(payload)
    }
}
