/*
 * Builds the third category level screen: it inflates one layout holding a two-column grid of
 * subcategories, a two-column grid of special offers with its title, and a header image.
 * bindCategories uses only the first Header of the list. It reports that header to the
 * CategoryNavigationListener, then fills both grids and loads the header picture. Clicks from
 * either adapter come back through the click-listener methods and are forwarded as URLs to the
 * same navigation listener, and special offers pass no content description.
 */
package levelthree

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import app.config.ContextConfigController
import app.core.ActivityStateChecker
import de.bitiba.R
import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.dalsarex.Children
import de.belvevel.lib.api.model.dalsarex.Header
import de.belvevel.lib.api.model.dalsarex.Special
import app.imageurl.CategoryPictures

class LevelThreeCategoryView(inflater: LayoutInflater, container: ViewGroup, private val context: Context, private val listener: CategoryNavigationListener, private val contextConfigController: ContextConfigController) : LevelThreeAdapter.CategoryClickListener, SpecialOffersAdapter.SpecialOfferClickListener {

    /**
     * Inflated with attachToRoot false, so the container only supplies layout parameters and the
     * view is not added to it here.
     */
    private val levelThreeView: View = inflater.inflate(R.layout.fragment_level_three, container, false)
    private val levelThreeList: RecyclerView = levelThreeView.findViewById(R.id.rv_level_three)
    private val specialOffersList: RecyclerView
    private val specialOffersTitle: TextView
    private val categoryImage: ImageView
    /**
     * Size of the last subcategory list that was bound; hasItems relies on it staying zero until
     * bindLevelThreeAdapter runs.
     */
    private var levelThreeCategoryCount = 0

    init {
        specialOffersList = levelThreeView.findViewById(R.id.rv_special_offers)
        specialOffersTitle = levelThreeView.findViewById(R.id.tv_special_offers)
        categoryImage = levelThreeView.findViewById(R.id.level_three_category_image)
        setupRecyclerViews()
    }

    private fun bindLevelThreeAdapter(levelThreeCategories: List<Children>) {
        val contextConfig = contextConfigController.contextConfig
        levelThreeList.adapter = LevelThreeAdapter(levelThreeCategories, this, contextConfig)
        levelThreeCategoryCount = levelThreeCategories.size
    }

    override fun onCategoryClick(url: String, contentDescription: String?) {
        listener.openUrl(url, contentDescription)
    }

    private fun openCategory(categoryTitle: String, animalType: String?) {
        listener.openCategory(categoryTitle, animalType)
    }

    private fun bindSpecialOffers(specialOffers: List<Special>) {
        val contextConfig = contextConfigController.contextConfig
        specialOffersList.adapter = SpecialOffersAdapter(specialOffers, this, contextConfig)
        // The offers heading is hidden when there are no offers, so an empty grid leaves no title
        // standing alone.
        specialOffersTitle.visibility = if (specialOffers.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onSpecialOfferClicked(url: String) {
        listener.openUrl(url, null)
    }

    fun getLevelThreeView(): View {
        return levelThreeView
    }

    /**
     * True only after a non-empty subcategory list has been bound; for example, bindCategories
     * with an empty list leaves it false.
     */
    fun hasItems(): Boolean {
        val adapter = levelThreeList.adapter
        return adapter != null && levelThreeCategoryCount > 0
    }

    fun setupRecyclerViews() {
        levelThreeList.layoutManager = GridLayoutManager(levelThreeList.context, 2)
        levelThreeList.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off on both grids, so neither list takes part in nested
        // scroll handling on its own.
        levelThreeList.isNestedScrollingEnabled = false
        specialOffersList.layoutManager = GridLayoutManager(specialOffersList.context, 2)
        specialOffersList.itemAnimator = DefaultItemAnimator()
        specialOffersList.isNestedScrollingEnabled = false
    }

    fun bindCategories(levelThreeCategories: List<Header>) {
        // Only the first header is used; an empty list binds nothing and leaves any earlier
        // content in place.
        val selectedCategory = levelThreeCategories.getOrNull(0)
        if (selectedCategory != null) {
            openCategory(selectedCategory.title, selectedCategory.animalType)
            bindLevelThreeAdapter(selectedCategory.children)
            bindSpecialOffers(selectedCategory.specials)
            // The picture size is picked from the header view's width as it stands at the moment
            // of binding.
            val imageSize = PictureSize.forSize(categoryImage.width)
            val headerImageUrl = CategoryPictures.headerPictureUrl(selectedCategory, contextConfigController.contextConfig.services.basePictureUrl, imageSize)
            // Only load the header image while the context can still be used by Glide
            if (ActivityStateChecker.isContextAlive(context)) {
                // If the download fails, the bundled categories_header drawable is shown instead.
                Glide.with(context).load(headerImageUrl).apply(RequestOptions().error(R.drawable.categories_header)).into(categoryImage)
            }
        }
    }

    /**
     * Implemented by the host to react to the category being shown and to URLs chosen in either
     * grid.
     */
    interface CategoryNavigationListener {
        fun openCategory(categoryTitle: String, animalType: String?)

        fun openUrl(url: String, contentDescription: String?)
    }
}
