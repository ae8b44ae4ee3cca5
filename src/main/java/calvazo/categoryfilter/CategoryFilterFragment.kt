/*
 * Shows the category filter view in a dialog and connects it to a CategoryFilterPresenter.
 * Dependencies are injected in onCreate. onCreateView then inflates the layout and registers the
 * fragment as the view's listener. It builds the presenter only when the categories from
 * CalvazoCategoryFilterActivity include an `all` node. Because the presenter may never be created,
 * onStart and onCategorySelected check ::presenter.isInitialized before using it. "Show results"
 * records the filter search type and opens the result activity.
 */
package calvazo.categoryfilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.BaseDialogFragment
import app.config.ContextConfigController
import app.core.CountryStore
import de.bitiba.R
import de.belvevel.lib.presentation.search.categoryfilter.CalvazoCategoryFilterActivity
import de.belvevel.lib.presentation.search.categoryfilter.CalvazoCategoryFilterView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import search.SearchRepository
import search.SearchTracker
import treeview.CategoryTreeNode

class CategoryFilterFragment : BaseDialogFragment(),
    CalvazoCategoryFilterView.CategoryFilterListener {

    /**The [CalvazoCategoryFilterView].*/
    private lateinit var categoryFilterView: CalvazoCategoryFilterView

    private lateinit var presenter: CategoryFilterPresenter

    protected lateinit var resultManager : SearchRepository

    /**
     * The injected fields must be set before onCreateView, because createView reads them when it
     * builds the presenter.
     */
    lateinit var contextConfigController: ContextConfigController
    lateinit var countryUtil: CountryStore

    companion object {
        /**Companion function to create a new instance.*/
        fun newInstance(): CategoryFilterFragment {
            return CategoryFilterFragment()
        }
    }

    private fun createView(layoutInflater: LayoutInflater, container: ViewGroup?): View {
        // The applied node may be null; it is passed to the presenter as is.
        val categoryNode =
            CalvazoCategoryFilterActivity.getCategories()?.applied
        val booleanFilterNode =
            CalvazoCategoryFilterActivity.getCategories()?.all

        val view = layoutInflater.inflate(
            R.layout.calvazo_category_filter_view,
            container,
            false
        )
        // The layout root must be a CalvazoCategoryFilterView, or this cast throws.
        categoryFilterView = view as CalvazoCategoryFilterView
        categoryFilterView.setCategoryViewLister(this)
        // With no `all` node, this returns without a presenter, so every later presenter call must
        // stay behind the initialization check.
        if (booleanFilterNode == null) return categoryFilterView

        presenter = CategoryFilterPresenter(
            categoryFilterView,
            resultManager,
            booleanFilterNode,
            categoryNode,
            contextConfigController.contextConfig,
            countryUtil
        )

        return categoryFilterView
    }

    override fun onStart() {
        super.onStart()
        // The presenter only exists when categories were available
        if (::presenter.isInitialized) {
            presenter.refreshFilter()
        }
    }

    /**Callback to [CategoryFilterPresenter].*/
    override fun onCategorySelected(categoryNode: CategoryTreeNode?) {
        // Null nodes are ignored, as is every selection made before a presenter exists.
        if (::presenter.isInitialized && categoryNode != null) {
            presenter.onNodeSelected(categoryNode)
        }
    }

    /**Callback from the view to show the results.*/
    override fun onShowResultsClicked() {
        // The activity is read once into a local, so the null check and the start call use the
        // same value.
        val activity = activity

        if (activity != null) {
            // tracking
            SearchTracker.searchType = SearchTracker.SearchType.FILTER.label

            CalvazoResultActivity.start(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit dependencies are set before the
        // view is built.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater, container)
    }
}
