/*
 * Declares the one POST endpoint that uploads a search event body.
 */
package app.search.sort

import retrofit2.http.Body as BodyValue
import retrofit2.http.POST as PostEndpoint
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import retrofit2.Call as ApiCall

/**
 * Retrofit interface for the Calvazo Tracking API.
 */
interface CalvazoTrackingService {
    /**
     * The leading slash makes Retrofit resolve this against the host root, dropping any path in
     * the base URL.
     */
    @PostEndpoint("/v1/search-events")
    fun sendEvent(@BodyValue body: CalvazoEventBody): ApiCall<Any>
}
