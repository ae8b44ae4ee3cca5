/*
 * Drives the filter screen. loadFilters shows an adapter over the filters held by
 * CalvazoDynamicFilterActivity, plus the count from the response stored in CalvazoResultActivity.
 * On each checkbox change it updates SearchFilters, records a primary or secondary tracking
 * filter, schedules a tracking event on the main thread and reloads results with itself as
 * listener. onSuccess stores any response that carries a count, and later binds and loadFilters
 * read that response. Errors and responses without a count show no results.
 */
package app.filter

import search.SearchFilters
import search.SearchRepository
import search.SearchTrackingHelper
import search.SearchTracker
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoTrackingFilter
import de.belvevel.lib.api.model.calvazo.Value
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterActivity
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import app.core.CountryStore
import app.core.FeatureFlags2
import java.util.Date

class FilterPresenter(
    private val filterView: CalvazoDynamicFilterView,
    private val resultManager: SearchRepository,
    private val contextConfig: ContextConfig,
    private val countryUtil: CountryStore
) : FilterAdapter.OnFilterClickListener, SearchRepository.ResponseListener {
    override fun onFilterChecked(
        checked: Boolean,
        value: Value
    ) {
        // Reads the same static filter group the adapter was built from, so this group's type
        // applies to every value. A null group does nothing.
        CalvazoDynamicFilterActivity.getFilters()?.let { filter ->
            val type = filter.type
            val id = value.value

            // A null type or a null id skips the update, the tracking and the reload together.
            if (type != null && id != null) {
                SearchFilters.updateFilter(
                    checked,
                    type,
                    id
                )

                // Checking a box records it as the primary tracking filter and unchecking records
                // it as the secondary one, each holding just this id.
                if (checked) {
                    SearchTrackingHelper.setPrimaryFilter(
                        CalvazoTrackingFilter(
                            type,
                            listOf(id)
                        )
                    )
                } else {
                    SearchTrackingHelper.setSecondaryFilter(
                        CalvazoTrackingFilter(
                            type,
                            listOf(id)
                        )
                    )
                }

                // The event is built later on the main thread, so it reads tracking and search
                // state as they are at that time; only checked and id are captured now.
                SearchTrackingHelper.runDelayedOnMain(
                    filterView.getContext(),
                    {
                        sendFilterEvent(
                            checked,
                            id
                        )
                    }
                )

                // Results come back through onSuccess or onError.
                resultManager.loadDefaultResults(this)
            }
        }
    }

    fun loadFilters() {
        CalvazoDynamicFilterActivity.getFilters()?.let { allFilters ->
            filterView.showFilters(
                FilterAdapter(
                    allFilters,
                    this@FilterPresenter
                )
            )
        }

        // Shows the count from the last stored response, if there is one, without a request.
        CalvazoResultActivity.getCalvazoResponse()?.pagination?.docs_count?.let { count ->
            filterView.showResultCount(count)
        }
    }

    override fun onSuccess(response: CalvazoResponse) {
        // When pagination or docs_count is null, nothing is stored and showNoResults runs.
        // Otherwise the count is shown and this response replaces the stored one that
        // FilterAdapter reads for checked states.
        response?.pagination?.docs_count?.let { count ->
            filterView.showResultCount(count)
            CalvazoResultActivity.setCalvazoResponse(response)
        } ?: filterView.showNoResults()
    }

    override fun onError(
        error: Boolean,
        failureMessage: String,
        type: String
    ) {
        // All error details are ignored, and the stored response is left unchanged.
        filterView.showNoResults()
    }

    private fun sendFilterEvent(
        checked: Boolean,
        id: String
    ) {
        // Checked because this runs after a delay and the context is read several times.
        if (filterView.getContext() != null) {
            // Event takes its arguments by position, so any change must keep its constructor
            // order. The action is "facet_applied" when checked and "facet_removed" when not.
            SearchTrackingHelper.sendTrackingEvent(
                CalvazoEventBody(
                    Event(
                        "mobile",
                        "calvazo",
                        0,
                        "",
                        "Android",
                        "",
                        Date().time,
                        countryUtil.currentCountry.language,
                        countryUtil.currentCountry.domain,
                        countryUtil.currentCountry.siteId,
                        FeatureFlags2.getCustomerId(filterView.getContext()),
                        SearchTrackingHelper.nullIfZero(0),
                        SearchTrackingHelper.nullIfZeroValue(0),
                        "dynamic_filter",
                        SearchTrackingHelper.getSearchSessionId(filterView.getContext()),
                        0,
                        0,
                        "",
                        SearchTrackingHelper.getSearchSubtypeOrNull(),
                        SearchTrackingHelper.toOneBasedIndexOrNull(-1),
                        null,
                        null,
                        SearchFilters.query,
                        SearchTrackingHelper.normalizeOrNull(id),
                        SearchTracker.searchType,
                        if (checked) "facet_applied" else "facet_removed",
                        SearchTrackingHelper.getTrackingFilters(),
                        SearchTrackingHelper.getPrimaryFilter(),
                        SearchTrackingHelper.getSecondaryFilter(),
                        SearchFilters.sortOrder
                    )
                ),
                filterView.getContext(),
                contextConfig
            )
        }
    }
}
