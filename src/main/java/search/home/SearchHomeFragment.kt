/*
 * Hosts the search home screen as a dialog fragment. It injects its dependencies, reports a page
 * view, inflates a SearchHomeView and hands that view and the injected services to a
 * SearchHomePresenter. The presenter drives loading and calls back through
 * SearchHomePresenterListener when the user picks a category, brand or recent search. The fragment
 * turns each pick into a search type for SearchTracker and a launch of CalvazoResultActivity
 * sorted by score. The view must be inflated in onCreateView before onViewCreated builds the
 * presenter, and shared search filter state is cleared when the view is destroyed.
 */
package search.home

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.PageTracker
import app.core.UserSettings
import app.dialog.BaseDialogFragment
import auth.session.SessionManager
import app.config.ContextConfigController
import app.search.sort.SortParamsMapper
import de.bitiba.R
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import de.belvevel.lib.presentation.search.searchhome.SearchHomeView
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import search.SearchFilters
import search.SearchRepository
import search.SearchTracker
import search.SearchTrackingHelper
import dalsarex.CategoriesLoader
import javax.inject.Inject

class SearchHomeFragment : BaseDialogFragment(), SearchHomePresenter.SearchHomePresenterListener,
        CategoriesLoader.Listener {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before then throws.
     */
    private lateinit var searchHomeView: SearchHomeView
    /**
     * Null until onViewCreated, so calls made through it before then, such as setCategories, do
     * nothing.
     */
    private var searchHomePresenter: SearchHomePresenter? = null

    @Inject
    lateinit var customerSettingsController: UserSettings

    @Inject
    lateinit var countryUtil: CountryStore

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var remoteConfig: FeatureFlags

    @Inject
    lateinit var sessionController: SessionManager

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var resultManager: SearchRepository

    companion object Factory {
        fun newInstance(): SearchHomeFragment = SearchHomeFragment()
    }

    private fun inflateSearchHomeView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The layout root must be a SearchHomeView or the cast throws; the same instance is later
        // given to the presenter.
        searchHomeView = inflater
                .inflate(R.layout.fragment_search_home, container, false) as SearchHomeView
        return searchHomeView
    }

    /**
     * Starts from the orientation context data and adds app.sub_state, which records whether the
     * customer has stored recent searches.
     */
    private fun buildPageParams(context: Context): MutableMap<String, String> {
        val data = PageTracker.getOrientationContextData(context)
        val result = data.toMutableMap()

        if (hasRecentSearches()) {
            result["app.sub_state"] = "recent_search"
        } else {
            result["app.sub_state"] = "no_recent_search"
        }

        return result
    }

    private fun hasRecentSearches(): Boolean {
        val searches = resultManager.getCustomerFilters(customerSettingsController)

        // A null result and an empty list both count as having no recent searches.
        return searches != null && !searches.isEmpty()
    }

    private fun trackPageView() {
        // Without an attached activity there is no context, so no page view is tracked at all.
        val params = activity?.let { buildPageParams(it) } ?: return
        params["app.page.pagetype"] = "search"
        params["app.page.section"] = "shop"
        params["app.page.isShop"] = "yes"

        PageTracker.putSubsections(params, "/search/home")
        PageTracker.trackState("app.native_search", params)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter's init registers itself as the view's listener and sets up the level
        // views, so it needs the inflated view. The three calls then start loading level-two
        // categories with this fragment as loader listener, level-three results for the root path,
        // and the recent searches list.
        searchHomePresenter = SearchHomePresenter(
                activity,
                searchHomeView,
                contextConfigController.contextConfig,
                countryUtil,
                customerSettingsController,
                sessionController,
                sharedPreferences,
                remoteConfig,
                resultManager,
                this)
        searchHomePresenter?.showCategories(this)
        searchHomePresenter?.showPathResults("")
        searchHomePresenter?.showTopCategories()
    }

    /**
     * True once the view holds level-two categories; refreshPresenter uses it to decide whether a
     * reload is needed.
     */
    fun isSearchHomeViewReady(): Boolean {
        return searchHomeView.hasLevelTwoCategories()
    }

    /**
     * Reloads categories and root-level results only when the level-two categories never arrived;
     * a view that already has them is left alone.
     */
    fun refreshPresenter() {
        val isViewReady = isSearchHomeViewReady()

        if (!isViewReady) {
            searchHomePresenter?.showCategories(this)
            searchHomePresenter?.showPathResults("")
        }
    }

    fun setCategories(categoriesModel: DalsaRexModel) {
        searchHomePresenter?.setCategories(categoriesModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before trackPageView, which reads the injected
        // search repository and settings.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
        trackPageView()
    }

    /**
     * Loader results are ignored here; categories reach the presenter only through setCategories.
     */
    override fun onCategoriesLoaded(categoriesResponse: DalsaRexModel) {
        // no-op
    }

    override fun onError() {
        // no-op
    }

    /**
     * Marks the search as a category search, records the animal as keyword when one is given, and
     * opens results for the path sorted by score.
     */
    override fun onCategorySelected(path: String, animal: String?) {
        activity?.let {
            SearchTracker.setSearchType(SearchTracker.SearchType.CATEGORY.label)

            if (animal != null) {
                SearchTracker.setKeyword(animal)
            }

            CalvazoResultActivity.startWithQuery(it, path, SortParamsMapper.SortOption.SCORE.value)
        }
    }

    override fun onPrivateLabelSelected(name: String) {
        activity?.let {
            SearchTracker.setSearchType(SearchTracker.SearchType.PRIVATE_LABEL.label)

            // No result screen opens when the presenter is missing or the animal type is
            // "INVALID", although the search type has already been set.
            val animalType = searchHomePresenter?.animalType

            if (animalType != null && animalType != "INVALID") {
                CalvazoResultActivity.startWithPetType(
                        it,
                        name,
                        SortParamsMapper.SortOption.SCORE.value,
                        animalType)
            }
        }
    }

    override fun onRecentSearchSelected(name: String) {
        activity?.let {
            SearchTracker.setSearchType(SearchTracker.SearchType.RECENT.label)
            CalvazoResultActivity.startWithQuery(it, name, SortParamsMapper.SortOption.SCORE.value)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflateSearchHomeView(inflater, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the shared search filters and the primary tracking filter when the view goes
        // away.
        SearchFilters.reset()
        SearchTrackingHelper.setPrimaryFilter(null)
    }
}
