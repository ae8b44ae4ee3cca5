/*
 * Sends search, filter, typed and suggestion requests through one CalvazoSearchClient, which is
 * built from the context config and the current country. Results go to listeners supplied by the
 * caller. Each request method first stores its listener in a field and then enqueues the call with
 * one of two shared callbacks. Those callbacks read the field only when the reply arrives.
 * Successful bodies go to onSuccess or onSuggestions, HTTP errors are reported as "server", and
 * transport failures are reported as "network".
 */
package search

import android.content.Context
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags2
import app.core.HttpClientFactory
import app.core.UserSettings
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.search.sort.CalvazoSearchClient
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoSuggestionResponse
import retrofit2.Response
import java.util.Locale

/**
 * Wraps CalvazoSearchClient calls. It holds one response listener and one suggestion listener, and
 * each new call replaces the previous one.
 */
class SearchRepository(
    val context: Context,
    private val contextConfigController: ContextConfigController,
    val countryUtil: CountryStore
) {
    /**
     * responseCallback reads this field when a reply arrives. A call still in flight therefore
     * reports to whichever listener was set most recently.
     */
    private var responseListener: ResponseListener? = null
    private var suggestionListener: SuggestionListener? = null
    private val responseCallback = object : ApiCallback<CalvazoResponse> {
        override fun onResponse(
            call: ApiCall<CalvazoResponse>,
            response: Response<CalvazoResponse>
        ) {
            if (response.isSuccessful) {
                // A successful reply with a null body calls no listener at all.
                response.body()?.let { body ->
                    responseListener?.onSuccess(body)
                }
            } else {
                val errorMessage = response.message()
                // networkError is false here because the server did answer, but with a status
                // outside the 2xx range.
                responseListener?.onError(false, errorMessage, "server")
            }
        }

        override fun onFailure(call: ApiCall<CalvazoResponse>, t: Throwable) {
            // A transport failure whose exception has no message is reported with an empty string.
            responseListener?.onError(true, t.message ?: "", "network")
        }
    }
    private val suggestionCallback = object : ApiCallback<CalvazoSuggestionResponse> {
        override fun onResponse(
            call: ApiCall<CalvazoSuggestionResponse>,
            response: Response<CalvazoSuggestionResponse>
        ) {
            if (response.isSuccessful) {
                response.body()?.let { body ->
                    suggestionListener?.onSuggestions(SearchFilters.getQuery(), body)
                }
            } else {
                suggestionListener?.onError(false, response.message(), "server")
            }
        }

        override fun onFailure(call: ApiCall<CalvazoSuggestionResponse>, t: Throwable) {
            suggestionListener?.onError(true, t.message ?: "", "network")
        }
    }
    /**
     * Null when the config has no calvazoSearchApi. Every request below then does nothing and calls
     * no listener.
     */
    private var searchApi = contextConfigController.contextConfig.calvazoSearch?.calvazoSearchApi
        ?.let {
            // siteId and language are read once, here. A later country change takes effect only
            // after initSearchApi runs.
            CalvazoSearchClient(
                it,
                HttpClientFactory.createClient(context),
                countryUtil.currentCountry.siteId,
                countryUtil.currentCountry.language
            )
        }

    private fun getCustomerId(): String {
        // An empty string is sent when no customer id is available.
        return FeatureFlags2.getCustomerId(context) ?: ""
    }

    companion object {

        // Trims, lower-cases and collapses runs of spaces into one
        fun normalizeSearchTerm(searchTerm: String): String {
            // For example, "  Dog   FOOD " becomes "dog food". Only runs of space characters are
            // collapsed, so a tab inside the term stays.
            return Regex("( +)")
                .replace(searchTerm.trim { it <= ' ' }.lowercase(Locale.ROOT), " ")
        }
    }

    fun saveRecentSearch(query: String, customerController: UserSettings) {
        customerController.addRecentSearch(normalizeSearchTerm(query), null)
    }

    fun searchResults(searchTerm: String?, listener: ResponseListener) {
        this.responseListener = listener
        // A null or empty term still replaces the listener but sends no request, so that listener
        // is never called.
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            SearchFilters.setSearchParams(searchTerm)
            searchApi?.search(SearchFilters.buildRequestParams(), getCustomerId())
                ?.enqueue(responseCallback)
        }
    }

    fun loadDefaultResults(listener: ResponseListener) {
        this.responseListener = listener
        // Unlike the two search methods, this sets no search term. It sends whatever parameters
        // SearchFilters already holds to the searchByFilter endpoint.
        searchApi?.searchByFilter(SearchFilters.buildRequestParams(), getCustomerId())
            ?.enqueue(responseCallback)
    }

    fun searchTyped(searchTerm: String?, listener: ResponseListener) {
        this.responseListener = listener
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            SearchFilters.setSearchParams(searchTerm)
            // This follows the same flow as searchResults but targets the searchByPet endpoint.
            searchApi?.searchByPet(SearchFilters.buildRequestParams(), getCustomerId())
                ?.enqueue(responseCallback)
        }
    }

    fun fetchSuggestions(query: String, suggestionListener: SuggestionListener) {
        // Unlike the search methods, this sends a request even for an empty query.
        SearchFilters.setSearchParams(query)
        this.suggestionListener = suggestionListener
        searchApi?.suggest(query, getCustomerId())
            ?.enqueue(suggestionCallback)
    }

    fun getCustomerFilters(customerController: UserSettings): List<String> {
        return customerController.recentSearches
    }

    fun initSearchApi() {
        // Rebuilds the client from the current config and country. If the config no longer has
        // calvazoSearchApi, searchApi becomes null and every later request does nothing.
        searchApi = contextConfigController.contextConfig.calvazoSearch?.calvazoSearchApi
            ?.let {
                CalvazoSearchClient(
                    it,
                    HttpClientFactory.createClient(context),
                    countryUtil.currentCountry.siteId,
                    countryUtil.currentCountry.language
                )
            }
    }

    interface ResponseListener {
        fun onError(networkError: Boolean, failureMessage: String, type: String)
        fun onSuccess(response: CalvazoResponse)
    }

    interface SuggestionListener {
        fun onError(networkError: Boolean, failureMessage: String, type: String)
        fun onSuggestions(keyword: String, response: CalvazoSuggestionResponse)
    }
}
