/*
 * Drives the search result screen. On creation it either binds a response already held by
 * CalvazoResultActivity or asks SearchRepository for results. Results are shown through two
 * adapters, one for grid mode and one for list mode, and both are built fresh on each bind. It
 * reacts to retry, sort and view-mode changes from the view and the sort dialog, and forwards
 * filter and item clicks to ResultListener. Outcomes are tracked both as MobileCore actions and as
 * Calvazo events built from SearchFilters and SearchTrackingHelper state.
 */
package search

import android.content.Context
import app.config.ContextConfigController
import app.core.AnalyticsTracker
import app.core.CountryStore
import app.core.FeatureFlags2
import app.core.PageTracker
import app.core.UserSettings
import com.adobe.marketing.mobile.MobileCore
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.Result
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultView
import java.util.Date

class SearchResultPresenter(
    private val query: String,
    private val searchType: String,
    private val resultView: CalvazoResultView,
    private val context: Context,
    private var isGrid: Boolean,
    private val resultManager: SearchRepository,
    private val contextConfigController: ContextConfigController,
    private val customerSettingsController: UserSettings,
    private val listener: ResultListener,
    private val countryUtil: CountryStore
) : CalvazoResultView.ResultViewListener, SearchResultAdapter.ClickListener,
    SortDialog.SortListener {

    /**
     * These are lateinit because the adapters exist only after the first bindResults.
     * notifyAdapters checks isInitialized for this reason.
     */
    private lateinit var gridViewAdapter: SearchResultAdapter
    private lateinit var listViewAdapter: SearchResultAdapter

    interface ResultListener {
        fun onFilterRequested()
        fun onGridModeChanged(isGrid: Boolean)
        fun onSuggestionSelected(query: String?, isLoading: Int)
        fun onResultSelected(result: Result?, position: Int)
    }

    init {
        // This is set before any tracking, so sendSearchTrackingEvent, which reads
        // SearchTracker.getSearchType(), reports this screen's type.
        SearchTracker.setSearchType(searchType)
        resultView.setCalvazoResultViewListener(this)
        resultView.showLoading(SearchFilters.getQuery())

        // A response kept on CalvazoResultActivity is bound directly. No request is made, and the
        // empty-state check and search tracking in handleResponse are skipped.
        val cachedResults = CalvazoResultActivity.getCalvazoResponse()

        if (cachedResults != null) {
            bindResults(cachedResults)
        } else {
            search()
        }

        // The visit is tracked whether results came from the cache or from a new request. The
        // event is sent later, or not at all, depending on runDelayedOnMain.
        trackEvent("search_result_page_visited")
    }

    private fun search() {
        // An empty tag sends a plain search, and any non-empty tag switches to the typed endpoint.
        // Both paths pass the constructor query, so a retry repeats the same term.
        if (SearchFilters.getTag().isEmpty()) {
            resultManager.searchResults(query, createResponseListener())
        } else {
            resultManager.searchTyped(query, createResponseListener())
        }
    }

    override fun onRetryClick() {
        // Shows the loading state again, then repeats the same request as the initial load.
        resultView.showLoading(SearchFilters.getQuery())
        search()
    }

    private fun createResponseListener(): SearchRepository.ResponseListener {
        // Each call creates a new listener object, and the repository keeps only the latest one.
        return object : SearchRepository.ResponseListener {
            override fun onSuccess(response: CalvazoResponse) {
                handleResponse(response)
            }

            override fun onError(networkError: Boolean, failureMessage: String, type: String) {
                showError(networkError, failureMessage, type)
            }
        }
    }

    private fun trackEvent(pageName: String) {
        SearchTrackingHelper.runDelayedOnMain(context) { sendSearchTrackingEvent(pageName) }
    }

    private fun trackSortPerformed() {
        val params = mutableMapOf<String, String>()
        // The keyword comes from SearchFilters, not from the constructor query.
        params["app.search_result.keyword"] = SearchFilters.getQuery()
        params["app.search_result.search_type"] = SearchTracker.SearchType.SORT.label
        params["app.search_result.search_subtype"] = searchType
        MobileCore.trackAction("app.search_sort: performed", params)
    }

    private fun sendSearchTrackingEvent(pageName: String) {
        val customerId = FeatureFlags2.getCustomerId(context)
        val timestamp = Date().time
        val language = countryUtil.currentCountry.language
        val domain = countryUtil.currentCountry.domain
        val countryCode = countryUtil.currentCountry.siteId
        val productId =
            SearchTrackingHelper.nullIfZero(0)
        val price = SearchTrackingHelper.nullIfZeroValue(0)
        val searchSessionId = SearchTrackingHelper.getSearchSessionId(context)
        // Runs inside the delayed lambda, so it uses the isGrid value at send time, after any
        // onViewModeChanged update.
        val searchViewType = if (isGrid) "grid" else "list"
        val searchSubtype = SearchTrackingHelper.getSearchSubtypeOrNull()
        val productIndex = SearchTrackingHelper.toOneBasedIndexOrNull(-1)
        val visualSearchImageUrl = null as String?
        val visualSearchProductId = null as Int?
        val query = SearchFilters.getQuery()
        val searchTerm = SearchTrackingHelper.normalizeOrNull(null)
        val searchType = SearchTracker.getSearchType()
        val filters = SearchTrackingHelper.getTrackingFilters()
        val primaryFilter = SearchTrackingHelper.getPrimaryFilter()
        val secondaryFilter = SearchTrackingHelper.getSecondaryFilter()
        val sortOrder = SearchFilters.getSortOrder()

        // The arguments are positional, so their order must match the Event constructor exactly.
        // Moving one shifts every field after it.
        val event = Event(
            "mobile", "calvazo", 0, "", "Android", "", timestamp,
            language, domain, countryCode, customerId, productId, price,
            "app.native_search_result", searchSessionId, 0, 0, searchViewType,
            searchSubtype, productIndex, visualSearchImageUrl, visualSearchProductId,
            query, searchTerm, searchType, pageName, filters, primaryFilter,
            secondaryFilter, sortOrder
        )

        val eventBody = CalvazoEventBody(event)
        SearchTrackingHelper.sendTrackingEvent(
            eventBody, context, contextConfigController.contextConfig
        )
    }

    private fun trackSearchPerformed(response: CalvazoResponse) {
        // pages_count serves only as a presence check. With a page count, the action carries
        // SearchTracker.getSearchParams(); without one, it carries null parameters.
        val pageCount = response.pagination?.pages_count?.toInt()

        MobileCore.trackAction(
            "app.search: performed",
            if (pageCount != null) SearchTracker.getSearchParams() else null
        )
    }

    override fun onFilterClick() {
        listener.onFilterRequested()
    }

    override fun onSortClick() {
        SortDialog(context, this).show()
    }

    override fun onSortChanged() {
        trackSortPerformed()
        trackEvent("sort_changed")
        // Re-fetches through the filter endpoint with whatever SearchFilters now holds, including
        // the value SortDialog just stored. The update-only flag rebinds the results without the
        // empty-state check, search tracking or the recent-search save.
        resultManager.loadDefaultResults(object : SearchRepository.ResponseListener {
            override fun onSuccess(response: CalvazoResponse) {
                handleResponse(response, true)
            }

            override fun onError(networkError: Boolean, failureMessage: String, type: String) {
                showError(networkError, failureMessage, type)
            }
        })
    }

    fun showError(networkError: Boolean, failureMessage: String, type: String) {
        // Used for failures of both the initial search and the sort reload. type is "server" or
        // "network", as set by SearchRepository.
        resultView.showError()
        PageTracker.trackError("search_result", type)
        AnalyticsTracker.logNetworkError(networkError, failureMessage)
    }

    fun handleResponse(response: CalvazoResponse?, isUpdateOnly: Boolean = false) {
        // The response is stored before any branching, even when it is null. init binds any
        // non-null response stored here instead of starting a request.
        CalvazoResultActivity.setCalvazoResponse(response)
        if (response != null) {
            if (isUpdateOnly) {
                bindResults(response)
                return
            }
            // Only an empty list counts as empty. A null results list falls into the else branch
            // and is bound.
            if (response.results?.isEmpty() == true) {
                trackEvent("full_search_empty")
                resultView.showEmptyState(true)
            } else {
                // full_search is tracked only for typed searches, while full_search_empty is
                // tracked for every search type.
                if (searchType == SearchTracker.SearchType.TYPED.label) {
                    trackEvent("full_search")
                }
                bindResults(response)
                trackSearchPerformed(response)
                // The constructor query is saved, normalized by SearchRepository, and only after a
                // non-empty result.
                resultManager.saveRecentSearch(query, customerSettingsController)
            }
        }
    }

    override fun onViewModeChanged(isGrid: Boolean) {
        // The new mode is stored so that later tracking events and rebinds, such as after a sort,
        // use it.
        this.isGrid = isGrid
        listener.onGridModeChanged(isGrid)
    }

    override fun onWishListToggled(productCode: String?, ctaVariant: Int) {
        listener.onSuggestionSelected(productCode, ctaVariant)
    }

    override fun onResultClicked(result: Result?, position: Int) {
        listener.onResultSelected(result, position)
    }

    fun bindResults(response: CalvazoResponse) {
        // View type 0 builds the grid adapter, 1 the list adapter
        gridViewAdapter = SearchResultAdapter(
            0, response, this,
            customerSettingsController, context, contextConfigController.contextConfig
        )
        listViewAdapter = SearchResultAdapter(
            1, response, this,
            customerSettingsController, context, contextConfigController.contextConfig
        )
        // Both adapters are rebuilt on every bind, so earlier adapter instances are replaced and
        // the view receives both to switch between.
        resultView.showResults(response, isGrid, gridViewAdapter, listViewAdapter)
    }

    fun notifyAdapters() {
        // This may run before the first bind, when the adapters do not exist yet. Uninitialized
        // adapters are skipped.
        if (::gridViewAdapter.isInitialized) {
            gridViewAdapter.notifyDataSetChanged()
        }
        if (::listViewAdapter.isInitialized) {
            listViewAdapter.notifyDataSetChanged()
        }
    }
}
