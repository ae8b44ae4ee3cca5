/*
 * Hosts the search filter screen as a dialog fragment. It inflates a CalvazoFilterView only when a
 * search response is already stored in CalvazoResultActivity, then hands that view to a
 * FilterPresenter built from the injected dependencies. The fragment acts as both the presenter's
 * item listener and its ResultsNavigator, turning filter taps, the apply action and the
 * show-results action into activity launches. Injection runs in onCreate, before onCreateView
 * builds the presenter, and onResume asks the presenter to redraw from the stored response.
 */
package app.filters.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.CountryStore
import app.dialog.BaseDialogFragment
import app.config.ContextConfigController
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import de.belvevel.lib.presentation.search.categoryfilter.CalvazoCategoryFilterActivity
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterActivity
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterActivity
import de.belvevel.lib.presentation.search.searchfilter.CalvazoFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import javax.inject.Inject
import search.SearchRepository
import search.SearchTracker

class FilterFragment : BaseDialogFragment(), FilterAdapter.ItemClickListener, CalvazoFilterView.ActionListener, FilterPresenter.ResultsNavigator {

    private lateinit var filterView: CalvazoFilterView
    private var presenter: FilterPresenter? = null

    @Inject
    protected lateinit var resultManager: SearchRepository

    @Inject
    protected lateinit var contextConfigController: ContextConfigController

    @Inject
    protected lateinit var countryUtil: CountryStore

    /**
     * With no stored response, filterView stays unset and null is returned; the isInitialized
     * check avoids the exception that reading an unset lateinit would throw.
     */
    private fun createFilterView(inflater: LayoutInflater, container: ViewGroup?): View? {
        CalvazoResultActivity.getCalvazoResponse()?.let {
            filterView = inflater.inflate(R.layout.calvazo_filter_view, container, false) as CalvazoFilterView
            filterView.setCalvazoFilterViewClickListener(this)

            presenter = FilterPresenter(filterView, resultManager, this, this, countryUtil, contextConfigController)
        }

        return if (::filterView.isInitialized) filterView else null
    }

    /**
     * Opens the category filter screen with the stored response's categories; nothing happens
     * without a stored response or an attached activity.
     */
    override fun onApplyClick() {
        CalvazoResultActivity.getCalvazoResponse()?.let { response ->
            activity?.let { activity ->
                CalvazoCategoryFilterActivity.start(activity, response.categories)
            }
        }
    }

    override fun onFilterClicked(filter: AllFilters) {
        activity?.let {
            // Filters of type "rating" open the review filter screen, and every other type opens
            // the dynamic filter screen.
            if (filter.type == "rating") {
                CalvazoReviewFilterActivity.launch(it, filter)
            } else {
                CalvazoDynamicFilterActivity.start(it, filter)
            }
        }
    }

    override fun onShowResults() {
        activity?.let {
            // Records the search as a filter search in SearchTracker before the results screen
            // starts.
            SearchTracker.searchType = SearchTracker.SearchType.FILTER.label
            CalvazoResultActivity.start(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the injected fields are set before onCreateView passes
        // them to the presenter.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return createFilterView(inflater, container)
    }

    override fun onResume() {
        super.onResume()
        // presenter is null when no view was created, and the safe call then does nothing.
        presenter?.refresh()
    }

    companion object {
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }
}
