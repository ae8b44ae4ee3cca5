/*
 * Hosts the search result list. onCreate injects dependencies and builds the page router and
 * recommendations helper, onCreateView inflates the CalvazoResultView, and onStart passes that
 * view to a new SearchResultPresenter along with the current query, search type and grid flag;
 * onResume then rebinds the last stored response. A result tap opens a product page or a deep
 * link, sends an Adobe Mobile action and, for paths with a shop segment, queues a delayed search
 * click event. Wish-list taps go to RecommendationsController with REQUEST_LOGIN_FOR_WISHLIST.
 * When that code returns RESULT_OK, onActivityResult replays the toggle with the product id and
 * position read from shared preferences.
 */
package search

import android.app.Activity
import android.content.SharedPreferences
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.adobe.marketing.mobile.MobileCore

import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Event
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.Result
import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import de.belvevel.lib.presentation.search.searchfilter.CalvazoFilterActivity
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultView
import de.belvevel.lib.ui.DeepLinkingActivity

import java.util.Date

import javax.inject.Inject

import auth.session.SessionManager

import app.dialog.BaseDialogFragment

import app.core.FeatureFlags
import app.core.FeatureFlags2
import app.core.CountryStore
import app.core.IntentFactory
import app.core.UserSettings

import app.media.PageRouter
import app.media.UrlUtil

import app.recommendations.RecommendationsController

import dagger.android.support.AndroidSupportInjection as FragmentInjector

import app.config.ContextConfigController

/**
 * The same request code goes to toggleSavedProduct and is matched in onActivityResult to resume the toggle after
 * login.
 */
private const val REQUEST_LOGIN_FOR_WISHLIST = 1357

/**
 * Receives result, filter and grid-mode callbacks from the presenter, and saved-product and
 * recommendation callbacks from RecommendationsController.
 */
class SearchResultFragment : BaseDialogFragment(), SearchResultPresenter.ResultListener, RecommendationsController.Listener {

    /**
     * Assigned in onCreateView; onStart hands it to the presenter, so onStart depends on the view
     * having been created first.
     */
    private lateinit var calvazoResultView: CalvazoResultView
    /**
     * Assigned in onCreate only when activity is non-null.
     */
    lateinit var recommendationsUtil: RecommendationsController

    @Inject lateinit var customerSettingsController: UserSettings
    @Inject lateinit var contextConfigController: ContextConfigController
    @Inject lateinit var calvazoSearchResultManager: SearchRepository
    @Inject lateinit var countryUtil: CountryStore
    @Inject lateinit var sessionController: SessionManager
    @Inject lateinit var sharedPreferences: SharedPreferences

    /**
     * Seeded from remote config in onCreate and updated by onGridModeChanged. The presenter gets
     * the value as it stands at onStart, while sendResultClick reads it when the event is built.
     */
    private var gridLayout: Boolean = false
    /**
     * Null until onStart runs with a non-null activity.
     */
    private var presenter: SearchResultPresenter? = null
    /**
     * Built in onCreate from the current context config.
     */
    lateinit var sectionsUtil: PageRouter

    @Inject
    lateinit var remoteConfig : FeatureFlags

    private fun inflateResultView(inflater: LayoutInflater, container: ViewGroup?) : View {
        val layout = inflater.inflate(R.layout.fragment_calvazo_result_view, container, false)
        // The layout root must be a CalvazoResultView, otherwise this cast throws.
        calvazoResultView = layout as CalvazoResultView
        return calvazoResultView
    }

    /**
     * The presenter captures the query, the search type and gridLayout as they are at this point.
     * It stays null when activity is null, so every later presenter call is null-safe.
     */
    override fun onStart() {
        super.onStart()
        val context = activity ?: return
        presenter = SearchResultPresenter(
            SearchFilters.getQuery(),
            SearchTracker.getSearchType(),
            calvazoResultView,
            context,
            gridLayout,
                calvazoSearchResultManager,
            contextConfigController,
            customerSettingsController,
            this,
            countryUtil
        )
    }

    /**
     * position arrives 1-based from the adapter. Navigation runs first. The Adobe action always
     * carries the position and page name; the products entry and the delayed search event are
     * added only when the path has a last shop segment.
     */
    override fun onResultSelected(result: Result?, position : Int) {
        result?.let { r ->
            r.path?.let {
                openProductPage(it)
                val pairs = HashMap<String,String>()
                val number = position
                pairs.put("app.search_result", number.toString())

                val shop_identifier = sectionsUtil.getLastShopSegment(it)
                shop_identifier?.let {
                    // A last segment of "123" gives ";123;;;;".
                    val s = ";{pid};;;;".replace("{pid}", shop_identifier)
                    pairs.put("&&products", s)
                    SearchTrackingHelper.runDelayedOnMain(context) {
                        sendResultClick(
                            r.shop_identifier,
                            r.name ?: "",
                            number
                        )
                        Unit
                    }
                }

                val m = "app.native_search_result"
                pairs.put("app.pagename", m)
                MobileCore.trackAction("app.search_result.click: result", pairs)
            }
        }
    }

    /**
     * A path the router treats as a product page opens product detail with the full URL, baseUrl3
     * plus the path; any other path, or a router not yet built, goes through deep linking with
     * tracking.
     */
    private fun openProductPage(path: String) {
        val context = activity ?: return
        if (this::sectionsUtil.isInitialized && sectionsUtil.isProductPage(UrlUtil.getUriPath(path))) {
            val baseUrl = UrlUtil.baseUrl3
            val complete = baseUrl + path
            IntentFactory.openProductDetail(context, sectionsUtil, complete, "search_result_page")
        } else {
            DeepLinkingActivity.launchWithTracking(context, path, false)
        }
    }

    /**
     * The whole event is skipped when context is null.
     */
    private fun sendResultClick(shopIdentifier: Int?, name: String, position: Int) {
        // Query, sort, filters and search type are read from the shared search state when this
        // runs, which happens after the delay scheduled in onResultSelected.
        if (context != null) {
            val siteId = FeatureFlags2.getCustomerId(context)
            val updateId = 0
            val timestamp = Date().time
            val language = countryUtil.currentCountry.language
            val url = countryUtil.currentCountry.domain
            val brand = countryUtil.currentCountry.siteId
            // The zero values go through the nullIfZero helpers, so the zero checks happen there
            // rather than here.
            val variantInt = SearchTrackingHelper.nullIfZero(0)
            val goalEventValue = SearchTrackingHelper.nullIfZeroValue(0)
            val sessionId = SearchTrackingHelper.getSearchSessionId(context)
            val count = SearchTrackingHelper.getCountFor(-1)
            val currentPage = 0
            val layoutType = if (gridLayout) "grid" else "list"
            val searchSubType = SearchTrackingHelper.getSearchSubtypeOrNull()
            // the adapter already reports the position 1-based
            val selectedProduct = position
            val searchPattern = SearchFilters.getQuery()
            val productName = SearchTrackingHelper.normalizeOrNull(name)
            val searchType = SearchTracker.getSearchType()
            val trackingFilters = SearchTrackingHelper.getTrackingFilters()
            val primaryFilter = SearchTrackingHelper.getPrimaryFilter()
            val secondaryFilter = SearchTrackingHelper.getSecondaryFilter()
            val sort = SearchFilters.getSortOrder()

            // Arguments are positional and must follow the Event constructor's order exactly; the
            // selected position, product id, search pattern and product name sit near the end.
            val eventBody = Event(
                "mobile",
                "calvazo",
                updateId,
                "",
                "Android",
                "",
                timestamp,
                language,
                url,
                brand,
                siteId,
                variantInt,
                goalEventValue,
                "app.native_search_result",
                sessionId,
                count,
                currentPage,
                layoutType,
                searchSubType,
                selectedProduct,
                "click_product_image",
                shopIdentifier,
                searchPattern,
                productName,
                searchType,
                "product_navigated",
                trackingFilters,
                primaryFilter,
                secondaryFilter,
                sort
            )
            // context is a property getter, so it is copied into a local val for the null check to
            // smart-cast for the call below.
            val context = context
            if (context != null) {
                SearchTrackingHelper.sendTrackingEvent(
                    CalvazoEventBody(eventBody),
                    context,
                    contextConfigController.contextConfig
                )
            }
        }
    }

    /**
     * Opens the filter screen with a slide-in-from-right transition; does nothing without an
     * activity.
     */
    override fun onFilterRequested() {
        val context = activity ?: return
        CalvazoFilterActivity.launch(context)
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a RESULT_OK for this request code replays the toggle; missing keys fall back to "0"
        // for the id and 0 for the position.
        if (requestCode == REQUEST_LOGIN_FOR_WISHLIST && resultCode == Activity.RESULT_OK) {
            val context = activity ?: return
            val pid = sharedPreferences.getString("KEY_SAVED_PRODUCT_ID", "0")
            val position = sharedPreferences.getInt(
                    "KEY_SAVED_PRODUCT_POSITION_AT_SRP",
                    0
            )
            recommendationsUtil.toggleSavedProduct(
                    pid,
                    position,
                    customerSettingsController,
                    "native_search_result",
                    context,
                    REQUEST_LOGIN_FOR_WISHLIST
            )
        }
    }

    override fun onSavedProductsChanged() {
        // Refreshes the adapters so each heart re-reads the saved product ids.
        presenter?.notifyAdapters()
    }

    override fun onLoadError2() {
    }

    override fun onSuggestionSelected(shopIdentifier: String?, position: Int) {
        activity?.run {
            // This is guarded because recommendationsUtil is only assigned when activity was non-null
            // in onCreate.
            if (this@SearchResultFragment::recommendationsUtil.isInitialized) {
                recommendationsUtil.toggleSavedProduct(
                    shopIdentifier,
                    position,
                    customerSettingsController,
                    "native_search_result",
                    this,
                    REQUEST_LOGIN_FOR_WISHLIST
                )
            }
        }
    }

    override fun onRecommendationsVisible() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so injected fields are set before super.onCreate and the setup below use
        // them.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)

        val contextConfig = contextConfigController.contextConfig
        sectionsUtil = PageRouter(contextConfig)

        activity?.run {
            recommendationsUtil = RecommendationsController(
                this,
                this@SearchResultFragment,
                sessionController,
                sharedPreferences
            )
        }

        gridLayout = remoteConfig.isSearchGridEnabled()
    }

    override fun onGridModeChanged(isSwitchedOn: Boolean) {
        // Only the field changes; a presenter that already exists keeps the value it got at
        // onStart.
        gridLayout = isSwitchedOn
    }

    override fun onResume() {
        super.onResume()

        // When logged in, the adapters are refreshed so the hearts re-read the saved product ids.
        if (this::recommendationsUtil.isInitialized && recommendationsUtil.isLoggedIn()) {
            presenter?.notifyAdapters()
        }

        if (presenter != null) {
            // Results are rebound from the last response held by CalvazoResultActivity, if there is
            // one.
            val response = CalvazoResultActivity.Companion.getCalvazoResponse()
            if (response != null) {
                presenter?.bindResults(response)
            }
        }
    }

    override fun onRecommendationsLoaded(response: RecommendationResponse) {
    }

    companion object {
        /**
         * Creates the fragment with no arguments; query and search type are read from shared state
         * in onStart.
         */
        fun create(): SearchResultFragment =
            SearchResultFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View {
        return inflateResultView(inflater, container)
    }
}
