/*
 * Drives the search home view by filling its level-two and level-three category sections, the
 * private label brand rows, the recent searches list and an optional recommendations block, and
 * relays user picks to a SearchHomePresenterListener. It registers itself as the view's listener
 * in init, so view events arrive through the overridden callbacks. Loads run through loader
 * objects created with an activity and a listener, and each load turns on a shimmer that the
 * matching result handler turns off. animalType is the shared state: category picks and loaded
 * headers set it, and it feeds the brand rows and the fragment's brand search.
 */
package search.home

import android.content.SharedPreferences
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import api.RecommendationClient
import app.catalog.RecentSearchAdapter
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.FeatureFlags2
import app.core.HttpClientFactory
import app.core.UserSettings
import app.recommendations.RecommendationsController
import app.ui.PetTypes
import auth.session.SessionManager
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import de.belvevel.lib.api.model.dalsarex.Header
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import de.belvevel.lib.presentation.search.searchhome.SearchHomeView
import levelthree.CategoriesLoader as LevelThreeLoader
import search.SearchRepository
import dalsarex.CategoriesLoader

/**
 * activity may be null; every loader and recommendation step is skipped in that case.
 */
class SearchHomePresenter(
    var activity: FragmentActivity?,
    private var searchHomeView: SearchHomeView,
    var contextConfig: ContextConfig,
    var countryUtil: CountryStore,
    var customerSettingsController: UserSettings,
    var sessionController: SessionManager,
    var sharedPreferences: SharedPreferences,
    private var remoteConfig: FeatureFlags,
    private var resultManager: SearchRepository,
    var searchHomePresenterListener: SearchHomePresenterListener
) : SearchHomeView.SearchHomeViewListener,
    RecommendationsController.Listener,
    LevelThreeLoader.CategoriesLoadListener,
    RecentSearchAdapter.RecentSearchListener {

    /**
     * Implemented by the fragment, which turns each call into a result screen.
     */
    interface SearchHomePresenterListener {
        fun onCategorySelected(categoryId: String, animal: String?)
        fun onPrivateLabelSelected(name: String)
        fun onRecentSearchSelected(name: String)
    }

    companion object PetTypeChecker {
        /**
         * Exact, case-sensitive match: "CATS" and "DOGS" pass, while "cats" or "BIRDS" do not.
         */
        fun isSupportedPetType(petType: String): Boolean {
            return petType == "CATS" || petType == "DOGS"
        }
    }

    /**
     * A brand entry for the view: display name plus drawable resource id.
     */
    class PrivateLabel(val name: String, val imageResId: Int)

    /**
     * The initial capacities equal the number of entries init adds to each list: seven and six.
     */
    private val firstPrivateLabels = ArrayList<PrivateLabel>(7)
    private val secondPrivateLabels = ArrayList<PrivateLabel>(6)

    /**
     * Country ids compared with the current country's id in indexOfHeaderForTypeUpdate.
     */
    private val allowedLevelIds = hashSetOf(1, 4, 8, 12, 7, 3, 15, 16, 18, 21)

    /**
     * Created only in setupRecommendations when an activity is present; isInitialized checks guard
     * every other use.
     */
    private lateinit var recommendationsUtil: RecommendationsController
    private lateinit var recommendationsContainer: ViewGroup

    /**
     * Starts empty, then holds "CATS" or "DOGS" from a category pick or loaded header, or
     * "INVALID" for any other non-null type; a null type leaves it unchanged.
     */
    var animalType = ""
        private set

    init {
        // Registered first so that events from the view reach this presenter.
        searchHomeView.searchHomeViewListener = this

        if (firstPrivateLabels.isEmpty()) {
            firstPrivateLabels.add(PrivateLabel("Wolf of Wilderness", R.drawable.private_label_wolf_of_wilderness))
            firstPrivateLabels.add(PrivateLabel("Purizon Cat", R.drawable.private_label_purizon))
            firstPrivateLabels.add(PrivateLabel("Concept for Life", R.drawable.private_label_concept_for_life))
            firstPrivateLabels.add(PrivateLabel("Rocco", R.drawable.private_label_rocco))
            firstPrivateLabels.add(PrivateLabel("Lukullus", R.drawable.private_label_lukullus))
            firstPrivateLabels.add(PrivateLabel("briantos", R.drawable.private_label_briantos))
            firstPrivateLabels.add(PrivateLabel("Barkoo", R.drawable.private_label_barkoo))
        }

        if (secondPrivateLabels.isEmpty()) {
            secondPrivateLabels.add(PrivateLabel("Tigerino", R.drawable.private_label_tigerino))
            secondPrivateLabels.add(PrivateLabel("Smilla", R.drawable.private_label_smilla))
            secondPrivateLabels.add(PrivateLabel("Wild Freedom", R.drawable.private_label_wild_freedom))
            secondPrivateLabels.add(PrivateLabel("Concept for Life", R.drawable.private_label_concept_for_life))
            secondPrivateLabels.add(PrivateLabel("Feringa", R.drawable.private_label_feringa))
            secondPrivateLabels.add(PrivateLabel("Cosma", R.drawable.private_label_cosma))
        }

        searchHomeView.initLevelViews()
        // animalType has not been set yet here, so the brand rows are set up before any pet type
        // is known.
        indexOfHeaderForTypeUpdate()

        // The recommendations view is set up only when the remote flag is on.
        if (remoteConfig.isSearchHomeRecommendationsEnabled()) {
            searchHomeView.setupRrpView()
        }
    }

    /**
     * Returns the index of the first header whose animal type contains petType as a substring, or
     * 0 when none does. With header types CATS and DOGS, "DOGS" gives 1 and "BIRDS" gives 0.
     */
    private fun indexOfHeaderForType(headers: List<Header>, petType: String): Int {
        var headerIndex = 0

        for (header in headers) {
            val type = header.animalType

            if (type != null && type.contains(petType)) {
                headerIndex = headers.indexOf(header)
                break
            }
        }

        return headerIndex
    }

    //region recommendations
    override fun attachRecommendations(layout: LinearLayout) {
        setupRecommendations(layout)
    }

    /**
     * Keeps the container and creates the controller. Only when a recommendation URL is configured
     * does it clear the container and request data. The final refresh runs whenever the controller
     * exists, including on repeated attaches.
     */
    private fun setupRecommendations(layout: LinearLayout) {
        activity?.let {
            recommendationsContainer = layout
            val recoApi = contextConfig.services.recommendationApi
            recommendationsUtil = RecommendationsController(it, this, sessionController, sharedPreferences)

            if (recoApi != null) {
                recommendationsContainer.removeAllViews()
                loadRecommendations(it)
            }
        }

        if (::recommendationsUtil.isInitialized) {
            recommendationsUtil.refreshListViewIfShown()
        }
    }

    private fun loadRecommendations(activity: FragmentActivity) {
        // Reads the pet type stored for the recommendations module; onCategorySelected stores a
        // new pet type before calling here.
        val animal = PetTypes.getPetType(this.activity, PetTypes.SearchModule.RECOMMENDATIONS)

        val recoUrl = contextConfig.services.recommendationApi

        if (recoUrl != null) {
            val httpClient = HttpClientFactory.createClient(activity)
            // The customer id is passed to the client as its bootstrap cookie.
            val bootstrapCookie = FeatureFlags2.getCustomerId(activity)
            val recoClient = RecommendationClient(recoUrl, httpClient, bootstrapCookie)

            // The request is sent only when the controller exists, because the controller supplies
            // the callback that handles the response.
            if (::recommendationsUtil.isInitialized) {
                val call = recoClient.getBrandRecommendations(countryUtil.getCurrentCountry().id,
                        contextConfig.website.language, RecommendationClient.PageType.MOBILE_SEARCH_HOME,
                        "", animal, null)
                call.enqueue(recommendationsUtil.createRecommendationsCallback())
            }
        }
    }

    /**
     * Rebuilds the block from scratch: the container is cleared, then each response container is
     * shown with hasReco false for the first and true afterwards, so three containers get false,
     * true and true.
     */
    override fun onRecommendationsLoaded(response: RecommendationResponse) {
        var hasReco = false

        recommendationsContainer.removeAllViews()
        for (container in response) {
            if (::recommendationsUtil.isInitialized) {
                recommendationsUtil.showRecommendations(container, recommendationsContainer,
                        countryUtil, contextConfig,
                        customerSettingsController, sessionController, sharedPreferences,
                        hasReco, 1360, "search_home")
            }
            hasReco = true
        }
    }

    override fun onRecommendationsVisible() {
        // no-op
    }

    override fun onLoadError() {
        // no-op
    }
    //endregion

    //region listener
    override fun onCategorySelected(categoryId: String, animal: String?) {
        // A non-null animal updates both the stored pet type and animalType; a null one keeps
        // both.
        if (animal != null) {
            val animalType = PetTypes.fromPluralName(animal)
            PetTypes.setPetType(activity, animalType.name)

            this.animalType = if (PetTypeChecker.isSupportedPetType(animal)) animal
            else "INVALID"
        }

        // The order matters: the pet type is stored before loadRecommendations reads it, and
        // animalType is updated before the brand rows are refreshed with it.
        showPathResults(categoryId)
        indexOfHeaderForTypeUpdate()

        activity?.let { loadRecommendations(it) }
    }

    // Shows the private label brands only for the supported countries
    private fun indexOfHeaderForTypeUpdate() {
        if (allowedLevelIds.contains(countryUtil.getCurrentCountry().id)) {
            searchHomeView.setPrivateLabelBrands(firstPrivateLabels, secondPrivateLabels, animalType)
        }
    }

    /**
     * Hides the level-three shimmer turned on in showPathResults and shows only the first header.
     */
    override fun onHeadersLoaded(headers: List<Header>) {
        searchHomeView.setShimmerVisible(SearchHomeView.CategoryType.LevelThree, false)
        searchHomeView.setLevelThreeData(headers[0])
    }

    /**
     * Reloading recent searches shows the capped list from the repository again.
     */
    override fun loadRecentSearches() {
        showTopCategories()
    }

    override fun onLoadComplete() {
        // no-op
    }

    /**
     * Passes the brand name as the category id and imageId as the animal to the listener's
     * onCategorySelected; a null name is dropped.
     */
    override fun onPrivateLabelSelected(name: String?, imageId: String?) {
        if (name != null) {
            searchHomePresenterListener.onCategorySelected(name, imageId)
        }
    }

    override fun onSavedProductsChanged() {
        // no-op
    }

    /**
     * The adapter's two selection callbacks map to different listener methods. This one goes to
     * onPrivateLabelSelected, which searches by brand and pet type, while onRecentSearchSelected2
     * goes to onRecentSearchSelected, which searches by query.
     */
    override fun onRecentSearchSelected(name: String) {
        searchHomePresenterListener.onPrivateLabelSelected(name)
    }

    override fun onRecentSearchSelected2(query: String) {
        searchHomePresenterListener.onRecentSearchSelected(query)
    }

    override fun onLoadError2() {
        // no-op
    }
    //endregion

    //region control view
    fun showPathResults(nodePath: String) {
        // An empty path, which the fragment passes at start, asks for the top level; this
        // presenter is the loader's listener.
        searchHomeView.setShimmerVisible(SearchHomeView.CategoryType.LevelThree, true)
        activity?.let { LevelThreeLoader(it, contextConfig, countryUtil, nodePath, this) }
    }

    fun showCategories(searchHomeFragment: SearchHomeFragment) {
        searchHomeView.setShimmerVisible(SearchHomeView.CategoryType.LevelTwo, true)
        activity?.let {
            // The fragment fills both listener positions, so this presenter receives categories
            // only through setCategories.
            CategoriesLoader(it, null, contextConfig, countryUtil, searchHomeFragment, searchHomeFragment)
        }
    }

    fun showTopCategories() {
        // Shows at most five recent searches, so eight stored entries become the first five. A
        // null result leaves the view unchanged, while an empty list is still passed on.
        var recentSearches = resultManager.getCustomerFilters(customerSettingsController)

        if (recentSearches != null && recentSearches.size > 5) {
            recentSearches = recentSearches.subList(0, 5)
        }

        if (recentSearches != null) {
            searchHomeView.setRecentSearches(recentSearches, this)
        }
    }

    fun setCategories(categoriesModel: DalsaRexModel) {
        val headers = categoriesModel.header
        // An empty header list has no header to show or preselect.
        if (headers.isEmpty()) {
            searchHomeView.setShimmerVisible(SearchHomeView.CategoryType.LevelTwo, false)
            return
        }
        // The pet type stored for the search home module decides which header is picked.
        val petType = PetTypes.getPetType(activity, PetTypes.SearchModule.SEARCH_HOME)
        // The header shown first follows the stored pet type, and animalType below comes from
        // the same header.
        val headerIndex = indexOfHeaderForType(headers, petType)

        val header = headers[headerIndex]
        val animal = header.animalType

        // A header without an animal type keeps the previous animalType.
        if (animal != null) {
            this.animalType = if (PetTypeChecker.isSupportedPetType(animal)) animal
            else "INVALID"
        }

        searchHomeView.setShimmerVisible(SearchHomeView.CategoryType.LevelTwo, false)
        // Shows the categories with the chosen header preselected by its index.
        searchHomeView.showLevelTwoCategories(headerIndex, categoriesModel,
                contextConfig)
    }
    //endregion
}
