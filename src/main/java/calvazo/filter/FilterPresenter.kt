/*
 * Drives the review filter dialog. It fills the view with the current filter type's values and the
 * last result count, then reacts to each value being checked or unchecked. A toggle records the
 * facet for tracking, schedules a tracking event on the main thread, updates the shared
 * SearchFilters state and reloads results, whose count then replaces the shown one. Filters and
 * the last response come from static holders in CalvazoReviewFilterActivity and
 * CalvazoResultActivity, so this presenter shares that state with the result screen.
 */
package calvazo.filter

import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.calvazo.AllFilters
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoTrackingFilter
import de.belvevel.lib.api.model.calvazo.Pagination
import de.belvevel.lib.api.model.calvazo.Value
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterActivity
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import java.util.Date
import app.core.CountryStore
import app.core.FeatureFlags2
import search.SearchFilters
import search.SearchRepository
import search.SearchTracker
import search.SearchTrackingHelper

class FilterPresenter(
    private val filterView: CalvazoReviewFilterView, private val resultManager: SearchRepository,
    private val countryUtil: CountryStore,
    private val contextConfig: ContextConfig
) : FilterAdapter.OnFilterClickListener,
    SearchRepository.ResponseListener {
    /**
     * The adapter is set only when filters exist, while the count comes separately from docs_count
     * of the last stored response. Either step can run without the other.
     */
    fun showFilters() {
        val filters = CalvazoReviewFilterActivity.getFilters()
        if (filters != null) {
            val adapter = FilterAdapter(filters, this)
            filterView.setResultsAdapter(adapter)
        }
        val pagination: Pagination? = CalvazoResultActivity.getCalvazoResponse()?.pagination
        if (pagination != null) {
            val count: Int = pagination.docs_count
            filterView.showResultCount(count)
        }
    }

    /**
     * Nothing happens unless the stored filters, their type and the clicked value are all
     * non-null. A check records the facet as the primary filter, and an uncheck records it as the
     * secondary filter.
     */
    override fun onFilterChecked(isChecked: Boolean, filter: Value) {
        val appliedFilter: AllFilters? = CalvazoReviewFilterActivity.getFilters()
        if (appliedFilter != null) {
            val type: String? = appliedFilter.type
            if (type != null) {
                val value: String? = filter.value
                if (value != null) {
                    if (isChecked) {
                        SearchTrackingHelper.setPrimaryFilter(
                            CalvazoTrackingFilter(
                                type, mutableListOf(
                                    value
                                )
                            )
                        )
                    } else {
                        SearchTrackingHelper.setSecondaryFilter(
                            CalvazoTrackingFilter(
                                type, mutableListOf(
                                    value
                                )
                            )
                        )
                    }
                    // The event is built later, when the delayed block runs, so it reads the
                    // tracking and SearchFilters state as it is at that moment, not as it is here.
                    SearchTrackingHelper.runDelayedOnMain(
                        filterView.getContext()
                    ) { sendTrackingEvent(isChecked, value) }
                    // The shared filter must be updated before the reload, or loadDefaultResults
                    // would fetch results for the previous selection.
                    SearchFilters.updateFilter(isChecked, type, value)
                    resultManager.loadDefaultResults(this)
                }
            }
        }
    }

    /**
     * Only a response with pagination is stored. Without pagination, the older stored response
     * stays, and the adapter keeps checking boxes against its applied filters.
     */
    override fun onSuccess(response: CalvazoResponse) {
        val pagination: Pagination? = response?.pagination
        if (pagination != null) {
            val count: Int = pagination.docs_count
            filterView.showResultCount(count)
            CalvazoResultActivity.setCalvazoResponse(response)
        } else {
            filterView.showRelaxFiltersHint()
        }
    }

    /**
     * Every failure shows the same hint. The success flag, message and type are not used.
     */
    override fun onError(success: Boolean, failureMessage: String, type: String) {
        filterView.showRelaxFiltersHint()
    }

    private fun sendTrackingEvent(isApplied: Boolean, value: String) {
        // The whole event is skipped when the view no longer has a context, because the site id,
        // session id and send call all need it.
        if (filterView.getContext() != null) {
            val siteId: String? = FeatureFlags2.getCustomerId(
                filterView.getContext()
            )
            val timeInMilliSeconds: Long = Date().getTime()
            val language: String = countryUtil.currentCountry.language
            val country: String = countryUtil.currentCountry.domain
            val storeId: Int = countryUtil.currentCountry.siteId
            val resultsCount: Int? = SearchTrackingHelper.nullIfZero(0)
            val selectedIndex: Int? = SearchTrackingHelper.nullIfZeroValue(0)
            val searchSessionId: String? = SearchTrackingHelper.getSearchSessionId(
                filterView.getContext()
            )
            val index: Int = 0
            val position: Int = 0
            val searchSubType: String? = SearchTrackingHelper.getSearchSubtypeOrNull()
            val initialPosition: Int? = SearchTrackingHelper.toOneBasedIndexOrNull(-1)
            val searchQueryCalvazo: String = SearchFilters.getQuery()
            val filterValue: String? = SearchTrackingHelper.normalizeOrNull(value)
            val appliedFilterType: String =
                SearchTracker.getSearchType()
            // For example, checking a value sends "facet_applied", and unchecking it sends
            // "facet_removed".
            val action: String = if (isApplied) "facet_applied" else "facet_removed"
            val trackingFilters: List<CalvazoTrackingFilter>? =
                SearchTrackingHelper.getTrackingFilters()
            val primaryFilter: CalvazoTrackingFilter? =
                SearchTrackingHelper.getPrimaryFilter()
            val secondaryFilter: CalvazoTrackingFilter? =
                SearchTrackingHelper.getSecondaryFilter()
            val sortOrder: String = SearchFilters.getSortOrder()
            // Event takes its arguments by position, so their order must match its constructor.
            // Swapping two values of the same type, such as index and position, would still
            // compile.
            val event = Event(
                "mobile",
                "calvazo",
                0,
                "",
                "Android",
                "",
                timeInMilliSeconds,
                language,
                country,
                storeId,
                siteId,
                resultsCount,
                selectedIndex,
                "reviews_filter",
                searchSessionId,
                index,
                position,
                "",
                searchSubType,
                initialPosition,
                null,
                null,
                searchQueryCalvazo,
                filterValue,
                appliedFilterType,
                action,
                trackingFilters,
                primaryFilter,
                secondaryFilter,
                sortOrder
            )
            // The event is wrapped in a CalvazoEventBody and sent with the view's context and the
            // injected context config.
            SearchTrackingHelper.sendTrackingEvent(
                CalvazoEventBody(event),
                filterView.getContext(),
                contextConfig
            )
        }
    }
}
