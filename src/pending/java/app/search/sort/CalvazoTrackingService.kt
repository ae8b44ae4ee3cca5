package app.search.sort

import endpoints.BodyValue
import endpoints.PostEndpoint
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import reactive.ApiCall

/**
 * Retrofit interface for the Calvazo Tracking API.
 */
interface CalvazoTrackingService {
    /**
     * One event per POST, sent as the request body.
     */
    @PostEndpoint("/v1/search-events")
    fun sendEvent(@BodyValue body: CalvazoEventBody): ApiCall<Any>
}
