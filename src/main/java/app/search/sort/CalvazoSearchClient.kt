package app.search.sort

import retrofit2.converter.gson.GsonConverterFactory as RetrofitFactory
import okhttp3.OkHttpClient as HttpClient
import de.belvevel.lib.api.api.params.CalvazoRequestParams
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoSuggestionResponse
import retrofit2.Retrofit
import retrofit2.Call as ApiCall

/**
 * HTTP client for Retrofit-based search requests to the Calvazo API.
 *
 * Constructs and manages the [CalvazoService] instance used to call typed search endpoints,
 * suggestion endpoints and filter-based search endpoints.
 *
 * @param baseUrl The Calvazo API base URL
 * @param httpClient HTTP client instance
 * @param siteId The site identifier
 * @param language The language code
 */
class CalvazoSearchClient(
    private val baseUrl: String,
    private val httpClient: HttpClient,
    private val siteId: Int,
    private val language: String
) {
    /**
     * Sent as the x-caller header on every search and suggest request from this client.
     */
    private val caller = "mobile-app-android"
    /**
     * Passed to the suggest endpoint as the `hl` query value; it never changes.
     */
    private val suggestPage = 1
    /**
     * Nothing in this class reassigns searchPage or pageSize, so every search asks for page 1 with
     * 100 results.
     */
    private var searchPage = 1
    private var pageSize = 100

    /**
     * Built once per client, so a base URL that Retrofit rejects fails at construction rather than
     * on the first request.
     */
    private val service: CalvazoService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(RetrofitFactory.create())
        .build()
        .create(CalvazoService::class.java)

    /**
     * Executes a search request against the Calvazo API.
     *
     * @param params Query parameters including query string and sort
     * @param uId The user identifier
     * @return An [ApiCall] wrapping the [CalvazoResponse]
     */
    fun search(params: CalvazoRequestParams, uId: String): ApiCall<CalvazoResponse> {
        // Price options become a field plus a direction. Any other sort value is sent unchanged as
        // `o` with no `d`.
        val mapped = SortParamsMapper.toSortParams(params.sort)
        return service.search(
            caller = caller, siteId = siteId, lang = language,
            s = pageSize, o = mapped.sort, d = mapped.sortDirection,
            p = searchPage, q = params.query, u = uId
        )
    }

    /**
     * Fetches autocomplete suggestions for the given query prefix.
     *
     * @param query The partial search term
     * @param uId The user identifier
     * @return An [ApiCall] wrapping the [CalvazoSuggestionResponse]
     */
    fun suggest(query: String, uId: String): ApiCall<CalvazoSuggestionResponse> {
        // Suggestions carry no sort, page size or page, only the query, `hl` and user id.
        return service.suggest(
            caller = caller, siteId = siteId, lang = language,
            q = query, hl = suggestPage, u = uId
        )
    }

    /**
     * Searches using filter and category parameters.
     */
    fun searchByFilter(params: CalvazoRequestParams, uId: String): ApiCall<CalvazoResponse> {
        // Filter and category go out as `f` and `ct` next to the query, with the same sort mapping
        // and paging as search.
        val mapped = SortParamsMapper.toSortParams(params.sort)
        return service.searchByFilter(
            caller = caller, siteId = siteId, lang = language,
            s = pageSize, o = mapped.sort, d = mapped.sortDirection,
            p = searchPage, f = params.filter, ct = params.category, q = params.query, u = uId
        )
    }

    /**
     * Searches filtered by a pet type.
     */
    fun searchByPet(params: CalvazoRequestParams, uId: String): ApiCall<CalvazoResponse> {
        // Same as search, plus the pet type as the `pet` query value.
        val mapped = SortParamsMapper.toSortParams(params.sort)
        return service.searchByPet(
            caller = caller, siteId = siteId, lang = language,
            s = pageSize, o = mapped.sort, d = mapped.sortDirection,
            p = searchPage, q = params.query, pet = params.pet, u = uId
        )
    }
}
