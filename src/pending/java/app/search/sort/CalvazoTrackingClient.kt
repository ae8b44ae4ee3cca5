package app.search.sort

import adapters.RetrofitFactory
import network.HttpClient
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import retrofit2.Retrofit
import reactive.ApiCall

/**
 * HTTP client for sending tracking events to the Calvazo API.
 */
class CalvazoTrackingClient(baseUrl: String, client: HttpClient) {
    /**
     * Each client builds its own Retrofit instance and service, which it reuses for every event.
     */
    private val service: CalvazoTrackingService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .b(RetrofitFactory.create())
        .build()
        .create(CalvazoTrackingService::class.java)

    /**
     * Returns the service call directly. The response body is untyped.
     */
    fun sendEvent(payload: CalvazoEventBody): ApiCall<Any> {
        return service.sendEvent(payload)
    }
}
