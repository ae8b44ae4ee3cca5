/*
 * Shows a dialog of dynamic search filters. It inflates a CalvazoDynamicFilterView and registers
 * itself for the view's show-results callback. Only when CalvazoDynamicFilterActivity.getFilters()
 * is non-null does it build a FilterPresenter from that view and the injected collaborators. Each
 * onStart has the presenter fill the view, and show results sets the tracked search type and
 * starts CalvazoResultActivity. Filters and the last response come from static accessors on those
 * activities, not from this fragment.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import search.SearchRepository
import search.SearchTracker
import de.bitiba.R
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterActivity
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import app.config.ContextConfigController
import app.dialog.BaseDialogFragment
import app.core.CountryStore
import dagger.android.support.AndroidSupportInjection as FragmentInjector

class DynamicFilterFragment : BaseDialogFragment(),
        CalvazoDynamicFilterView.DynamicFilterListener {

    /**
     * The three lateinit fields are first read in createFilterView; reading any of them before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    protected lateinit var resultManager: SearchRepository

    lateinit var contextConfigController: ContextConfigController

    lateinit var countryUtil: CountryStore

    private var presenter: FilterPresenter? = null
    private lateinit var calvazoFilterView: CalvazoDynamicFilterView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and so before onCreateView, where the lateinit fields are
        // read.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return createFilterView(inflater, container)
    }

    private fun createFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CalvazoDynamicFilterView {
        // The presenter is built only when filters exist; without them the view stays empty.
        calvazoFilterView = inflater.inflate(
            R.layout.calvazo_dynamic_filter_view,
            container,
            false
        ) as CalvazoDynamicFilterView
        calvazoFilterView.setDynamicFilterViewLister(this)
        if (null != CalvazoDynamicFilterActivity.getFilters()) {
            presenter =
                FilterPresenter(
                    calvazoFilterView,
                    resultManager,
                    contextConfigController.contextConfig,
                    countryUtil
                )
        }
        return this.calvazoFilterView
    }

    override fun onStart() {
        super.onStart()
        // This does nothing when no presenter was built. Otherwise each start pushes a new adapter
        // and the stored result count to the view.
        presenter?.loadFilters()
    }

    override fun onShowResultsClicked() {
        // Without a result from activity, nothing is tracked and nothing is started.
        activity?.let {
            // This is set before the result screen starts, and FilterPresenter later copies
            // SearchTracker.searchType into its tracking events.
            SearchTracker.searchType = SearchTracker.SearchType.FILTER.label
            CalvazoResultActivity.start(it)
        }
    }

    companion object {
        /**
         * Takes no arguments. Filters and results come from CalvazoDynamicFilterActivity and
         * CalvazoResultActivity.
         */
        fun newInstance(): DynamicFilterFragment {
            return DynamicFilterFragment()
        }
    }
}
