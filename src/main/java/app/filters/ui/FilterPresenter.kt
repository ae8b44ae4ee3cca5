/*
 * Handles the filter screen's user actions and keeps the CalvazoFilterView in step with the latest
 * search response. Each change updates the shared SearchFilters state, records it in
 * SearchTrackingHelper, queues a tracking event and asks SearchRepository to reload. The changes
 * are a value removed, a price range set, a category removed or all filters cleared. The reply
 * arrives in onSuccess or onError; onSuccess stores the response in CalvazoResultActivity, and
 * refresh redraws from that stored copy. A redraw rebuilds the filter and price adapters, the
 * category label and the result count. FilterFragment reads the same stored response to decide
 * whether to build the view at all.
 */
package app.filters.ui

import app.core.CountryStore
import app.core.FeatureFlags2
import com.adobe.marketing.mobile.MobileCore
import app.config.ContextConfigController
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoTrackingFilter
import de.belvevel.lib.presentation.search.searchfilter.CalvazoFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import search.SearchFilters
import search.SearchRepository
import search.SearchTrackingHelper
import search.SearchTracker
import java.util.Date

class FilterPresenter(
    private val filterView: CalvazoFilterView,
    private val resultManager: SearchRepository,
    private val listener: FilterAdapter.ItemClickListener,
    private val presenterListener: ResultsNavigator,
    private val countryUtil: CountryStore,
    private val contextConfigController: ContextConfigController
) : FilterAdapter.FilterChangeListener, CalvazoFilterView.CategoryRemovalListener,
    PriceFilterAdapter.OnRangeChangeListener, SearchRepository.ResponseListener {

    interface ResultsNavigator {
        fun onShowResults()
    }

    /**
     * Set by refresh only when the response carries an applied category; reading it before that
     * throws.
     */
    lateinit var appliedCategory: String

    init {
        // Registers for category removal taps, which arrive in onRemoveCategory.
        filterView.setRemoveCategoryListener(this)
    }

    override fun onError(canRetry: Boolean, failureMessage: String, type: String) {
        // Every load failure, retryable or not, ends in the no-results state, and the message and
        // type are not shown.
        filterView.showNoResults()
    }

    override fun onClearFilters() {
        // With the secondary filter cleared, removed_facet is null in the facet_removed_all event.
        SearchTrackingHelper.setSecondaryFilter(null)

        // The event body is built inside this callback, so query, sort and facets are read from
        // SearchFilters and SearchTrackingHelper when the callback runs, not when it is queued.
        SearchTrackingHelper.runDelayedOnMain(filterView.context) {
            sendTrackingEvent("facet_removed_all")
        }

        SearchFilters.clearFilters()
        resultManager.loadDefaultResults(this)
    }

    override fun onFilterChanged(filterType: String, filterValue: String?) {
        // Without a value, the tracking filter and SearchFilters stay unchanged, but the results
        // still reload and the event is still queued.
        if (filterValue != null) {
            val trackingFilter = CalvazoTrackingFilter(
                filterType,
                listOf(filterValue)
            )
            SearchTrackingHelper.setSecondaryFilter(trackingFilter)
        }

        SearchTrackingHelper.runDelayedOnMain(filterView.context) {
            sendTrackingEvent("facet_removed")
        }

        filterValue?.let {
            SearchFilters.updateFilter(false, filterType, filterValue)
        }
        resultManager.loadDefaultResults(this)
    }

    override fun onRangeChanged(min: String, max: String, filterType: String?) {
        // A null filterType ignores the change entirely, with no reload and no event.
        filterType?.let {
            // Both bounds travel as one string joined by a semicolon, e.g. min "5" and max "20"
            // give "5;20", in both the filter state and the tracking filter.
            SearchFilters.updateFilter(true, filterType, "${min};${max}")
            val trackingFilter = CalvazoTrackingFilter(
                filterType,
                listOf("${min};${max}")
            )

            // Stored as the primary filter, it becomes applied_facet in the facet_applied event.
            SearchTrackingHelper.setPrimaryFilter(trackingFilter)
            SearchTrackingHelper.runDelayedOnMain(filterView.context) {
                sendTrackingEvent("facet_applied")
            }

            resultManager.loadDefaultResults(this)
        }
    }

    override fun onShowResults() {
        presenterListener.onShowResults()
    }

    override fun onSuccess(response: CalvazoResponse) {
        handleResponse(response)
    }

    private fun handleResponse(response: CalvazoResponse?) {
        // Stored first, because refresh reads the response back from CalvazoResultActivity.
        CalvazoResultActivity.setCalvazoResponse(response)

        refresh()
        // Adobe action tracking with the current search parameters follows every successful load
        // handled here.
        MobileCore.trackAction("app.search: performed", SearchTracker.getSearchParams())
    }

    override fun onRemoveCategory() {
        SearchTrackingHelper.runDelayedOnMain(filterView.context) {
            sendTrackingEvent("category_deselected")
        }

        // An empty category parameter drops the category before the reload.
        SearchFilters.setSearchParams(c = "")
        resultManager.loadDefaultResults(this)
    }

    fun refresh() {
        // With no stored response, nothing is redrawn.
        CalvazoResultActivity.getCalvazoResponse()?.let { response ->
            response.filters?.let {
                // New adapters are built from each response rather than updated in place.
                filterView.setFilterAdapter(FilterAdapter(it, listener, this))
                filterView.setPriceAdapter(PriceFilterAdapter(it, this))
            }

            response.categories?.applied?.let {
                // An empty applied category is still stored, but no label is shown.
                appliedCategory = it
                if (it.isNotEmpty()) {
                    // only the first part of a category path is shown
                    if (it.contains("|")) {
                        // For example, "dogs|food|dry" splits into three parts and "dogs" is
                        // shown.
                        val categories = it.split("|")
                        filterView.showCategory(categories.first())
                    } else {
                        filterView.showCategory(it)
                    }
                }
            }

            response.pagination?.let {
                filterView.showResultCount(it.docs_count)
            } ?: kotlin.run {
                filterView.showNoResults()
            }
        }
    }

    private fun sendTrackingEvent(actionName: String) {
        // Nothing is sent once the view has no context.
        filterView.context?.let { context ->
            val featureFlag = FeatureFlags2.getCustomerId(context)
            val timeOfEvent =  Date().time
            val currentLanguage = countryUtil.getCurrentCountry().language
            val currentLocal = countryUtil.getCurrentCountry().domain
            val currentCountry = countryUtil.getCurrentCountry().countryId
            val totoalDocs = SearchTrackingHelper.nullIfZero(0)
            val pageNumber = SearchTrackingHelper.nullIfZeroValue(0)
            val searchSessionId = SearchTrackingHelper.getSearchSessionId(context)
            val searchSubtype = SearchTrackingHelper.getSearchSubtypeOrNull()
            val productIndex = SearchTrackingHelper.toOneBasedIndexOrNull(-1)
            val searchTerm = SearchFilters.query
            val typedQuery = SearchTrackingHelper.normalizeOrNull(null)
            val searchType = SearchTracker.searchType
            val filters = SearchTrackingHelper.getTrackingFilters()
            // applied_facet takes the primary filter set by range changes, and removed_facet takes
            // the secondary filter set by value removals.
            val filterEvent = SearchTrackingHelper.getPrimaryFilter()
            val filterAction = SearchTrackingHelper.getSecondaryFilter()
            val sortType = SearchFilters.sortOrder

            // The type field carries actionName, such as "facet_applied" or "category_deselected",
            // while page_type is fixed as search_filter.
            val event = Event(
                event_source = "mobile",
                provider = "calvazo",
                cid = 0,
                client_name = "",
                client_os = "Android",
                client_version = "",
                client_timestamp_utc = timeOfEvent,
                language = currentLanguage,
                site = currentLocal,
                site_id = currentCountry,
                uid = featureFlag,
                article_id = totoalDocs,
                variant_id = pageNumber,
                page_type = "search_filter",
                page_id = searchSessionId,
                count_previous = 0,
                count = 0,
                layout = "",
                ct = searchSubtype,
                i = productIndex,
                item_category = null,
                psid = null,
                q = searchTerm,
                t = typedQuery,
                trigger = searchType,
                type = actionName,
                facets = filters,
                applied_facet = filterEvent,
                removed_facet = filterAction,
                sort = sortType
            )

            val eventBody = CalvazoEventBody(event)

            SearchTrackingHelper
                .sendTrackingEvent(eventBody, filterView.context, contextConfigController.contextConfig)
        }
    }
}
