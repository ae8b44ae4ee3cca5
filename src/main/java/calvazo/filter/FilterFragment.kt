/*
 * A dialog fragment that hosts the review filter view and hands filter display to a
 * FilterPresenter. Dependencies are injected in onCreate, and onCreateView builds the view and,
 * when filters exist, the presenter. onStart refills the list on every start, and the view's
 * results callback comes back to this fragment to open the result screen.
 */
package calvazo.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.BaseDialogFragment
import app.config.ContextConfigController
import de.bitiba.R
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterActivity
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import javax.inject.Inject
import search.SearchRepository
import search.SearchTracker
import app.core.CountryStore

class FilterFragment : BaseDialogFragment(), CalvazoReviewFilterView.FilterListener {
    private lateinit var presenter: FilterPresenter

    @Inject
    protected lateinit var resultManager: SearchRepository

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryUtil: CountryStore
    private lateinit var calvazoFilterView: CalvazoReviewFilterView

    /**
     * @return A new instance of fragment [FilterFragment].
     */
    companion object FilterFragmentFactory {
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so resultManager, countryUtil and contextConfigController are set
        // before onCreateView passes them to the presenter.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return createFilterView(inflater, container)
    }

    private fun createFilterView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The presenter is built only when filters are set; without them the view stays empty.
        calvazoFilterView =
            inflater.inflate(R.layout.calvazo_review_filter_view, container, false) as CalvazoReviewFilterView
        // Registers this fragment so the view's results action reaches onShowResults.
        calvazoFilterView.setDynamicFilterViewLister(this)
        if (CalvazoReviewFilterActivity.getFilters() != null) {
            presenter = FilterPresenter(
                calvazoFilterView, resultManager, countryUtil,
                contextConfigController.contextConfig
            )
        }
        return calvazoFilterView
    }

    override fun onStart() {
        super.onStart()
        // The presenter is missing when no filters were set, and reading an uninitialized lateinit
        // would throw, so the check is needed.
        if (::presenter.isInitialized) {
            presenter.showFilters()
        }
    }

    override fun onShowResults() {
        // The activity is null once the fragment is detached, and then nothing is opened.
        val activity = this.activity
        if (activity != null) {
            // The search type is set before the result screen starts, so SearchTracker reports a
            // filter search from then on.
            SearchTracker.setSearchType(SearchTracker.SearchType.FILTER.label)
            CalvazoResultActivity.start(activity)
        }
    }
}
