/*
 * Declares the Retrofit GET endpoints that CalvazoSearchClient calls. Retrofit generates the
 * implementation, and each method returns an unexecuted Call that the caller must execute or
 * enqueue. Every method sends the caller id in the x-caller header and fills siteId and lang into
 * the path. The three search variants share one search path and differ only in their extra query
 * parameters, while suggest uses its own path.
 */
package app.search.sort

import retrofit2.http.GET as GetEndpoint
import retrofit2.http.Header as HeaderValue
import retrofit2.http.Path as PathValue
import retrofit2.http.Query as QueryValue
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoSuggestionResponse
import retrofit2.Call as ApiCall

/**
 * Retrofit interface for the Calvazo Search API.
 *
 * Defines typed search, suggestion and filter-based search endpoints.
 */
interface CalvazoService {
    /**
     * Plain query search. s carries the page size, o and d the mapped sort key and direction, p
     * the page and u the user id. Retrofit leaves out any query parameter whose value is null, so
     * a sort with no direction, such as score, sends no d.
     */
    @GetEndpoint("v1/sites/{siteId}/{lang}/search")
    fun search(
        @HeaderValue("x-caller") caller: String,
        @PathValue("siteId") siteId: Int,
        @PathValue("lang") lang: String,
        @QueryValue("s") s: Int,
        @QueryValue("o") o: String?,
        @QueryValue("d") d: String?,
        @QueryValue("p") p: Int,
        @QueryValue("q") q: String?,
        @QueryValue("u") u: String
    ): ApiCall<CalvazoResponse>

    /**
     * Searches filtered by a pet type.
     */
    @GetEndpoint("v1/sites/{siteId}/{lang}/search")
    fun searchByPet(
        @HeaderValue("x-caller") caller: String,
        @PathValue("siteId") siteId: Int,
        @PathValue("lang") lang: String,
        @QueryValue("s") s: Int,
        @QueryValue("o") o: String?,
        @QueryValue("d") d: String?,
        @QueryValue("p") p: Int,
        @QueryValue("q") q: String?,
        @QueryValue("pet") pet: String?,
        @QueryValue("u") u: String
    ): ApiCall<CalvazoResponse>

    /**
     * Searches using filter and category parameters.
     */
    @GetEndpoint("v1/sites/{siteId}/{lang}/search")
    fun searchByFilter(
        @HeaderValue("x-caller") caller: String,
        @PathValue("siteId") siteId: Int,
        @PathValue("lang") lang: String,
        @QueryValue("s") s: Int,
        @QueryValue("o") o: String?,
        @QueryValue("d") d: String?,
        @QueryValue("p") p: Int,
        @QueryValue("f") f: String?,
        @QueryValue("ct") ct: String?,
        @QueryValue("q") q: String?,
        @QueryValue("u") u: String
    ): ApiCall<CalvazoResponse>

    /**
     * Returns autocomplete suggestions for a partial query string.
     */
    @GetEndpoint("v1/sites/{siteId}/{lang}/suggest")
    fun suggest(
        @HeaderValue("x-caller") caller: String,
        @PathValue("siteId") siteId: Int,
        @PathValue("lang") lang: String,
        @QueryValue("q") q: String,
        @QueryValue("hl") hl: Int,
        @QueryValue("u") u: String
    ): ApiCall<CalvazoSuggestionResponse>
}
