/*
 * Builds a search start screen inside a ScrollView. Once inflated, it stacks the recent search,
 * category, private label brand and recommendations sections into one root LinearLayout, and the
 * owner then fills those sections through the public setters. Taps coming back from the adapters
 * are passed to SearchHomeViewListener. Call order matters: the listener should be set before
 * inflation for recent searches to load. initLevelViews must run before the level two and three
 * methods, or they silently do nothing. The categoryPath field links header selection to the show
 * more click.
 */
package de.belvevel.lib.presentation.search.searchhome

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import search.home.SearchHomePresenter.PetTypeChecker as PrivateLabelBrands
import search.home.SearchHomePresenter.PrivateLabel
import app.catalog.BrandAdapter
import app.catalog.CategorySearchAdapter
import app.catalog.HeaderCategoryAdapter
import app.catalog.RecentSearchAdapter
import app.media.UrlUtil
import app.ui.EndSpacingDecoration
import app.ui.TextHighlighter
import com.adobe.marketing.mobile.MobileCore
import com.facebook.shimmer.ShimmerFrameLayout
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Header
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.dalsarex.levelthree.LevelThreeActivity

class SearchHomeView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs),
    HeaderCategoryAdapter.OnHeaderSelectedListener, BrandAdapter.OnBrandSelectedListener, CategorySearchAdapter.OnChildCategorySelectedListener {

    lateinit var searchHomeViewListener: SearchHomeViewListener
    private lateinit var recyclerViewRecentSearch: RecyclerView
    private lateinit var recyclerViewLevelTwoCategories: RecyclerView
    private lateinit var recyclerViewLevelThreeCategories: RecyclerView
    private lateinit var tvShowMore: TextView
    private lateinit var privateLabelsCategorizedView: View
    private lateinit var rootLayout: LinearLayout
    /**
     * Path of the last selected level two header. It stays empty until a header is selected, and
     * while it is empty the show more click does nothing.
     */
    private var categoryPath = ""

    enum class CategoryType {
        LevelTwo,
        LevelThree
    }

    /**
     * Child views from XML exist by now, so the root lookup succeeds. Sections are added in the
     * order recent search, categories, private labels, recommendations, which becomes their
     * vertical order on screen.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        rootLayout = findViewById(R.id.search_home_root_layout)
        rootLayout.setBackgroundResource(R.drawable.rounded_corner_tabs)
        inflateViews()
    }

    private fun inflateViews() {

        // Add recent search
        val recentSearchLyt =
            inflate(context, R.layout.search_recent_search_terms_layout, null)
        rootLayout.addView(recentSearchLyt)
        // Runs right after the recent search layout is attached, so rv_recent_search can be found
        // under rootLayout.
        setupRecentSearch()

        // Add categories
        val categoriesLayout =
            inflate(context, R.layout.search_categories_layout, null)
        rootLayout.addView(categoriesLayout)

        // Add Private Labels
        privateLabelsCategorizedView =
            inflate(
                context,
                R.layout.search_private_label_brands_categorized_layout,
                null
            )
        rootLayout.addView(privateLabelsCategorizedView)
        privateLabelsCategorizedView.visibility = View.VISIBLE

        val recommendationsLayout =
            inflate(context, R.layout.recommendations_list_container, null)
        // The tag gives the recommendations container a fixed marker that findViewWithTag can
        // match.
        recommendationsLayout.tag = "search_recos"
        rootLayout.addView(recommendationsLayout)
    }

    private fun bindPrivateLabels(
        container: LinearLayout,
        pet: String,
        dogBrands: ArrayList<PrivateLabel>,
        catBrands: ArrayList<PrivateLabel>
    ) {

        val categoryTitle =
            container.findViewById<TextView>(R.id.tv_categorized_private_label_title)
        val recyclerView =
            container.findViewById<RecyclerView>(R.id.rv_search_categorized_private_labels)
        // The exact value "DOGS" gets the dog title and dog brands. Any other supported value gets
        // the cat title and cat brands, so "CATS" uses catBrands. An unsupported pet hides both
        // the title and the list.
        if (PrivateLabelBrands.isSupportedPetType(pet)) {
            when {
                pet == "DOGS" -> {
                    categoryTitle.setText(R.string.private_label_title_category_dog)
                    recyclerView.adapter = BrandAdapter(dogBrands, this, true)
                }
                else -> {
                    categoryTitle.setText(R.string.private_label_title_category_cat)
                    recyclerView.adapter = BrandAdapter(catBrands, this, true)
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Stops the horizontal list from taking part in the outer ScrollView's nested
            // scrolling.
            recyclerView.isNestedScrollingEnabled = false
            categoryTitle.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
        } else {
            categoryTitle.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
    }

    private fun setupRecentSearch() {
        recyclerViewRecentSearch = rootLayout.findViewById(R.id.rv_recent_search)
        recyclerViewRecentSearch.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // During onFinishInflate the listener may not be assigned yet, and then recent searches
        // are not requested here.
        if (!::searchHomeViewListener.isInitialized)
            return
        searchHomeViewListener.loadRecentSearches()
    }

    private fun showServerError() {
        if (context != null) {
            Toast.makeText(
                context,
                context.getString(R.string.search_server_error_view_text),
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * A child category tap is passed on as a private label selection with the same path and animal
     * type.
     */
    override fun onChildCategorySelected(categoryPath: String?, animalType: String?) {
        searchHomeViewListener.onPrivateLabelSelected(categoryPath, animalType)
    }

    /**
     * The brand string is passed on through onRecentSearchSelected.
     */
    override fun onBrandSelected(brand: String) {
        searchHomeViewListener.onRecentSearchSelected(brand)
    }

    override fun onHeaderSelected(categoryPath: String, animalType: String?) {
        // The path is stored before the listener is notified, so show more always opens the most
        // recently selected header.
        this.categoryPath = categoryPath
        searchHomeViewListener.onCategorySelected(categoryPath, animalType)
    }

    /**
     * Replaces the level three list, and returns without effect until initLevelViews has run.
     */
    fun setLevelThreeData(header: Header) {
        if (!::recyclerViewLevelThreeCategories.isInitialized)
            return

        when {
            // At most four children are shown. Seven children give subList(0, 4), the first four,
            // while three children are all shown.
            header.children.size > 4 -> {
                recyclerViewLevelThreeCategories.adapter =
                    CategorySearchAdapter(header.children.subList(0, 4), this, header.animalType)
            }
            else -> {
                recyclerViewLevelThreeCategories.adapter =
                    CategorySearchAdapter(header.children, this, header.animalType)
            }
        }
    }

    fun setShimmerVisible(categoryType: CategoryType, isVisible: Boolean) {
        val shimmerRecyclerView = when (categoryType) {
            CategoryType.LevelTwo -> {
                findViewById<ShimmerFrameLayout>(R.id.shimmer_search_level_two)
            }
            CategoryType.LevelThree -> {
                findViewById<ShimmerFrameLayout>(R.id.shimmer_search_level_three)
            }
        }
        // findViewById can return null if the shimmer is not in the layout, and then nothing
        // happens. The view is made visible before shimmering starts, and shimmering stops before
        // the view is hidden.
        shimmerRecyclerView?.apply {
            if (isVisible) {
                visibility = View.VISIBLE; startShimmer()
            } else {
                stopShimmer(); visibility = View.GONE
            }
        }
    }

    /**
     * True only when the level two list is initialized and its adapter has at least one item. A
     * missing adapter counts as zero items.
     */
    fun hasLevelTwoCategories() =
        if (::recyclerViewLevelTwoCategories.isInitialized) (recyclerViewLevelTwoCategories.adapter?.itemCount
            ?: 0) > 0 else false

    /**
     * Installs the header adapter and shows the show more link. A negative index means no
     * preselection. Any other index scrolls to that header and selects it through
     * onHeaderSelected, which stores its path and notifies the listener.
     */
    fun showLevelTwoCategories(index: Int, categoriesModel: DalsaRexModel, contextConfig: ContextConfig) {
        if (!::recyclerViewLevelTwoCategories.isInitialized)
            return

        recyclerViewLevelTwoCategories.adapter = HeaderCategoryAdapter(categoriesModel.header as MutableList<Header>, this, contextConfig, index)
        tvShowMore.visibility = View.VISIBLE

        if (index >= 0) {
            val (animalType, path) = categoriesModel.header.get(index).run { animalType to path }
            recyclerViewLevelTwoCategories.scrollToPosition(index)
            onHeaderSelected(path, animalType)
        }
    }

    /**
     * recyclerViewRecentSearch is assigned during onFinishInflate, so this works any time after
     * inflation.
     */
    fun setRecentSearches(recentSearches: List<String>, listener: RecentSearchAdapter.RecentSearchListener) {
        recyclerViewRecentSearch.adapter = RecentSearchAdapter(recentSearches, listener)
    }

    fun setPrivateLabelBrands(
        dogBrands: ArrayList<PrivateLabel>,
        catBrands: ArrayList<PrivateLabel>,
        animal: String
    ) {
        // An empty animal leaves the private label section exactly as it was.
        if (animal.isNotEmpty()) {
            bindPrivateLabels(rootLayout, animal, dogBrands, catBrands)
        }
    }

    /**
     * Implemented by the owner. The view calls it for recent search loading, category and brand
     * taps, and attaching recommendations into the given container.
     */
    interface SearchHomeViewListener {
        fun loadRecentSearches()
        fun onPrivateLabelSelected(categoryPath: String?, animalType: String?)
        fun onCategorySelected(categoryPath: String, animalType: String?)
        fun onRecentSearchSelected(recentSearch: String)
        fun attachRecommendations(layout: LinearLayout)
    }

    /**
     * Must run after inflation, because it looks up views added by inflateViews, and before the
     * level two and three setters are used.
     */
    fun initLevelViews() {
        recyclerViewLevelTwoCategories = rootLayout.findViewById(R.id.rv_search_level_two)
        recyclerViewLevelTwoCategories.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // The item spacing dimension is converted to whole pixels for the end spacing decoration
        // on level two.
        val horizontalDivider = resources.getDimension(R.dimen.recycler_view_item_space).toInt()
        recyclerViewLevelTwoCategories.addItemDecoration(EndSpacingDecoration(horizontalDivider))
        recyclerViewLevelTwoCategories.isNestedScrollingEnabled = false
        recyclerViewLevelTwoCategories.itemAnimator = DefaultItemAnimator()

        recyclerViewLevelThreeCategories = rootLayout.findViewById(R.id.rv_search_level_three)
        // With no orientation given, LinearLayoutManager lays level three out vertically.
        recyclerViewLevelThreeCategories.layoutManager = LinearLayoutManager(context)

        tvShowMore = rootLayout.findViewById(R.id.tv_show_more)
        tvShowMore.setOnClickListener {
            // Start activity if we have context
            context?.let {
                // Nothing is tracked or launched until a header has set categoryPath.
                if (categoryPath.isNotEmpty()) {
                    MobileCore.trackAction("app.search_category_showmore: clicked", null)
                    LevelThreeActivity.Launcher.start(context, categoryPath, true, true)
                }
            }
        }
    }

    /**
     * Attaches recommendations only when both the container and the listener exist. The disclaimer
     * is then appended after all earlier sections, so it sits at the bottom. Each call adds
     * another disclaimer layout.
     */
    fun setupRrpView() {
        val attachedLayout =
            rootLayout.findViewById<LinearLayout>(R.id.view_recommendations_container)
        attachedLayout?.run {
            if (::searchHomeViewListener.isInitialized) {
                searchHomeViewListener.attachRecommendations(this)
            }
        }
        val rrpDisclaimerLayout =
            inflate(context, R.layout.search_rrp_layout, null)
        rootLayout.addView(rrpDisclaimerLayout)

        // The RRP text gets a single asterisk marker and the legal shipping text gets a double
        // marker, pairing each note with its footnote symbol.
        rootLayout.findViewById<TextView>(R.id.tv_rrp_search)
            .run { text = TextHighlighter.withAsterisks(resources.getString(R.string.pdp_rrp_text), "* ") }
        rootLayout.findViewById<TextView>(R.id.tv_shippingCost_search)
            .run {
                text = TextHighlighter.withAsterisks(resources.getString(R.string.pdp_legal_content_text), "** ")
                setOnClickListener {
                    // If no shipping costs URL is available, a server error toast is shown instead
                    // of opening the web activity.
                    UrlUtil.getShippingCostsUrl()?.let { homeSearch ->
                        BaseWebActivity.launch(this@SearchHomeView.context, homeSearch)
                    } ?: showServerError()
                }
            }
    }
}
