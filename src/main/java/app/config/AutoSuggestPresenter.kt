/*
 * Connects the auto-suggest view to the suggestion repository. search() works out a highlight
 * colour and asks the repository for suggestions, which come back through onSuggestions or
 * onError. Those two callbacks rebuild the category, product and page lists and push them to the
 * view. The presenter registers itself as the view's listener on construction, so row selections
 * come back through the three on…Selected methods. Each selection hands a tracking event to
 * SearchTrackingHelper.runDelayedOnMain and then calls the SuggestListener directly. The three
 * track methods build an Event from country, session and filter state, and send it only while the
 * activity is non-null.
 */
package app.config

import androidx.fragment.app.FragmentActivity
import app.core.CountryStore
import app.core.FeatureFlags2
import app.config.ContextConfigController
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Children
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoSuggestionResponse
import de.belvevel.lib.presentation.search.autosuggest.CalvazoAutoSuggestView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import search.SearchFilters
import search.SearchRepository
import search.SearchTrackingHelper
import search.SearchTracker
import java.util.Date

/**
 * The activity may be null. In that case no highlight colour is resolved in search() and no
 * tracking event is sent, but suggestions are still fetched and clicks are still forwarded.
 */
class AutoSuggestPresenter(private val activity: FragmentActivity?,
                           internal val autoSuggestView: CalvazoAutoSuggestView,
                           private val searchResultManager: SearchRepository,
                           private val listener: AutoSuggestPresenter.SuggestListener,
                           internal val contextConfigController: ContextConfigController,
                           private val countryUtil: CountryStore) : CalvazoAutoSuggestView.AutoSuggestListener, SearchRepository.SuggestionListener {

    /**
     * Receives every selection after its tracking work has been queued, so the tracking call runs
     * whatever the listener does next.
     */
    interface SuggestListener {
        fun onProductSuggestionClicked(child: Children?, query: String?)
        fun onCategorySuggestionClicked(child: Children?, query: String?)
        fun onPageSuggestionClicked(child: Children?)
    }

    /**
     * The three lists hold only the last response's parsed results. Both onSuggestions and onError
     * reset them before use.
     */
    private var categorySuggestions: List<Children> = emptyList()
    private var productSuggestions: List<Children> = emptyList()
    private var pageSuggestions: List<Children> = emptyList()
    /**
     * Stays empty until search() resolves a colour. After that it keeps the last resolved value,
     * even across later calls that have no activity.
     */
    private var highlightColor = ""

    init {
        // Without this assignment the view's selection callbacks would never reach the presenter.
        autoSuggestView.listener = this
    }

    override fun onCategorySuggestionSelected(child: Children?, position: Int, query: String?, shortId: String?) {
        // The query is read from SearchFilters once and captured, so the tracked query and the one
        // given to the listener are the same value. They match even if the filters change before
        // the delayed tracking runs. The incoming query parameter is tracked as the group's name
        // instead.
        val queryValue = SearchFilters.getQuery()
        SearchTrackingHelper.runDelayedOnMain(activity) {
            trackGroupClick(position, queryValue, query, shortId)
        }
        listener.onCategorySuggestionClicked(child, queryValue)
    }

    override fun onProductSuggestionSelected(child: Children?, query: String?, position: Int, id: Int?) {
        SearchTrackingHelper.runDelayedOnMain(activity) {
            // Unlike the category path, the tracked query is read inside trackProductClick when
            // the delayed work runs. The listener gets the query as it stands now.
            trackProductClick(position, query, id)
        }
        listener.onProductSuggestionClicked(child, SearchFilters.getQuery())
    }

    override fun onServiceSuggestionSelected(child: Children?, position: Int, display: String?) {
        SearchTrackingHelper.runDelayedOnMain(activity) {
            // The display text goes into the event's name slot. The page listener receives only
            // the child.
            trackPageClick(position, display)
        }
        listener.onPageSuggestionClicked(child)
    }

    /**
     * The response is stored on CalvazoResultActivity before parsing, and a null response is stored
     * as null too.
     */
    override fun onSuggestions(query: String, calvazoSuggestionResponse: CalvazoSuggestionResponse) {
        CalvazoResultActivity.setSuggestionResponse(calvazoSuggestionResponse)
        // Resetting first means a type missing from this response shows an empty list rather than
        // the previous query's suggestions.
        categorySuggestions = emptyList()
        productSuggestions = emptyList()
        pageSuggestions = emptyList()
        calvazoSuggestionResponse?.results?.let { results ->
            results.forEach { result ->
                when (result.type) {
                    "category" -> {
                        // A result with null children is skipped and keeps the current value. A
                        // later result of the same type replaces an earlier one: results [category
                        // A, category null] leave A in place. Result types other than the three
                        // matched here are ignored.
                        categorySuggestions = result.children ?: return@forEach
                    }
                    "product" -> {
                        productSuggestions = result.children ?: return@forEach
                    }
                    "page" -> {
                        pageSuggestions = result.children ?: return@forEach
                    }
                }
            }
        }

        if (query != null) {
            // Categories and products get the query and colour for highlighting. Pages get only
            // the list.
            autoSuggestView.showSuggestedCategories(categorySuggestions, query, highlightColor)
            autoSuggestView.showSuggestedProducts(productSuggestions, query, highlightColor)
        }
        autoSuggestView.setCalvazoAutoSuggestServices(pageSuggestions)
    }

    override fun onError(error: Boolean, failureMessage: String, type: String) {
        // On error every section is cleared and redrawn empty with an empty query, so no stale
        // suggestions stay visible.
        CalvazoResultActivity.setSuggestionResponse(null)
        categorySuggestions = emptyList()
        productSuggestions = emptyList()
        pageSuggestions = emptyList()
        autoSuggestView.showSuggestedCategories(categorySuggestions, "", highlightColor)
        autoSuggestView.showSuggestedProducts(productSuggestions, "", highlightColor)
        autoSuggestView.setCalvazoAutoSuggestServices(pageSuggestions)
    }

    fun search(query: String?) {
        // A null or empty query returns without fetching, so the view keeps whatever it last
        // showed.
        if (query != null && query.isNotEmpty()) {
            val color = activity?.resources?.getColor(R.color.app_primary_medium, null)
            if (color != null) {
                // Highlight color as #RRGGBB, alpha dropped
                highlightColor = java.lang.String.format("#%06X", 0xFFFFFF and color)
            }
            // The results arrive later through onSuggestions or onError on this presenter.
            searchResultManager.fetchSuggestions(query, this)
        }
    }

    /**
     * Tracks a category ("group") click. The id slot is null and the name is normalised from
     * shortId.
     */
    private fun trackGroupClick(position: Int, query: String, name: String?, shortId: String?) {
        val platformInfo = FeatureFlags2.getCustomerId(activity)
        // The event timestamp is in epoch milliseconds, taken when the delayed work runs, not at
        // the moment of the click.
        val currentTimeMillis = Date().time
        val str = countryUtil.currentCountry.language
        val str2 = countryUtil.currentCountry.domain
        val deliver_country = countryUtil.currentCountry.deliverCountry
        val searchParentCategories = SearchTrackingHelper.getSearchParentCategories(0)
        val lastSearchResultCount = SearchTrackingHelper.getLastSearchResultCount(0)
        val searchSessionId = SearchTrackingHelper.getSearchSessionId(activity)
        val searchSubtypeOrNull = SearchTrackingHelper.getSearchSubtypeOrNull()
        var positionName = "suggested_click"
        // The adapter position goes through toOneBasedIndexOrNull, so a first-row click is
        // expected to be reported as 1.
        val oneBasedIndexOrNull = SearchTrackingHelper.toOneBasedIndexOrNull(position)
        // The Event is built positionally, so any reordering here must match Event's constructor
        // argument order exactly.
        val event = Event(
                "mobile",
                "calvazo",
                0,
                "",
                "Android",
                "",
                currentTimeMillis,
                str,
                str2,
                deliver_country,
                platformInfo,
                searchParentCategories,
                lastSearchResultCount,
                "app.native_search",
                searchSessionId,
                0,
                0,
                "",
                searchSubtypeOrNull,
                oneBasedIndexOrNull,
                "group",
                null,
                query,
                SearchTrackingHelper.normalizeOrNull(shortId),
                SearchTracker.SearchType.AUTO_SUGGEST.getLabel(),
                positionName,
            SearchTrackingHelper.getTrackingFilters(),
            SearchTrackingHelper.getPrimaryFilter(),
            SearchTrackingHelper.getSecondaryFilter(),
            SearchFilters.getSortOrder()
        )
        // A local copy lets the null check smart-cast. The event is built even when the activity
        // is null but is sent only when it is present.
        val activity = activity
        if (activity != null) {
            // The context config is read at send time, so it reflects the controller's state when
            // the delayed work runs.
            val instance = contextConfigController.contextConfig
            SearchTrackingHelper.sendTrackingEvent(CalvazoEventBody(event), activity, instance)
        }
    }

    /**
     * Tracks a product click as type "product", with id filled in. From ProductSuggestAdapter,
     * that id is the child's shop_identifier.
     */
    private fun trackProductClick(position: Int, name: String?, id: Int?) {
        val platformInfo = FeatureFlags2.getCustomerId(activity)
        val currentTimeMillis = Date().time
        val str = countryUtil.currentCountry.language
        val str2 = countryUtil.currentCountry.domain
        val deliver_country = countryUtil.currentCountry.deliverCountry
        val searchParentCategories = SearchTrackingHelper.getSearchParentCategories(0)
        val lastSearchResultCount = SearchTrackingHelper.getLastSearchResultCount(0)
        val searchSessionId = SearchTrackingHelper.getSearchSessionId(activity)
        val searchSubtypeOrNull = SearchTrackingHelper.getSearchSubtypeOrNull()
        val oneBasedIndexOrNull = SearchTrackingHelper.toOneBasedIndexOrNull(position)
        // The query is read at run time here, not captured at selection.
        val query = SearchFilters.getQuery()
        val event = Event(
                "mobile",
                "calvazo",
                0,
                "",
                "Android",
                "",
                currentTimeMillis,
                str,
                str2,
                deliver_country,
                platformInfo,
                searchParentCategories,
                lastSearchResultCount,
                "app.native_search",
                searchSessionId,
                0,
                0,
                "",
                searchSubtypeOrNull,
                oneBasedIndexOrNull,
                "product",
                id,
                query,
                SearchTrackingHelper.normalizeOrNull(name),
                SearchTracker.SearchType.AUTO_SUGGEST.getLabel(),
                "suggested_click",
            SearchTrackingHelper.getTrackingFilters(),
            SearchTrackingHelper.getPrimaryFilter(),
            SearchTrackingHelper.getSecondaryFilter(),
            SearchFilters.getSortOrder()
        )
        val activity = activity
        if (activity != null) {
            val instance = contextConfigController.contextConfig
            SearchTrackingHelper.sendTrackingEvent(CalvazoEventBody(event), activity, instance)
        }
    }

    /**
     * Tracks a page click as "target_page" with a null id. str is the row's display text.
     */
    private fun trackPageClick(position: Int, str: String?) {
        val platformInfo = FeatureFlags2.getCustomerId(activity)
        val currentTimeMillis = Date().time
        val str2 = countryUtil.currentCountry.language
        val str3 = countryUtil.currentCountry.domain
        val deliver_country = countryUtil.currentCountry.deliverCountry
        val searchParentCategories = SearchTrackingHelper.getSearchParentCategories(0)
        val lastSearchResultCount = SearchTrackingHelper.getLastSearchResultCount(0)
        val searchSessionId = SearchTrackingHelper.getSearchSessionId(activity)
        val searchSubtypeOrNull = SearchTrackingHelper.getSearchSubtypeOrNull()
        val oneBasedIndexOrNull = SearchTrackingHelper.toOneBasedIndexOrNull(position)
        val query = SearchFilters.getQuery()
        val event = Event(
                "mobile",
                "calvazo",
                0,
                "",
                "Android",
                "",
                currentTimeMillis,
                str2,
                str3,
                deliver_country,
                platformInfo,
                searchParentCategories,
                lastSearchResultCount,
                "app.native_search",
                searchSessionId,
                0,
                0,
                "",
                searchSubtypeOrNull,
                oneBasedIndexOrNull,
                "target_page",
                null,
                query,
                SearchTrackingHelper.normalizeOrNull(str),
                SearchTracker.SearchType.AUTO_SUGGEST.getLabel(),
                "suggested_click",
            SearchTrackingHelper.getTrackingFilters(),
            SearchTrackingHelper.getPrimaryFilter(),
            SearchTrackingHelper.getSecondaryFilter(),
            SearchFilters.getSortOrder()
        )
        val activity = activity
        if (activity != null) {
            val instance = contextConfigController.contextConfig
            SearchTrackingHelper.sendTrackingEvent(CalvazoEventBody(event), activity, instance)
        }
    }
}
