/*
 * Custom layout that shows magazine categories in a grid, with a header image chosen by screen
 * width. Display metrics are read in onFinishInflate, so setupGrid and loadHeaderImage work only
 * after inflation. setupGrid must also run before setMagazineCategories, because the adapter is
 * built with the column count that setupGrid computes. Clicks on a grid item travel through the
 * adapter callback to the listener given to setActionListener, which must be set before the first
 * click.
 */
package de.belvevel.lib.presentation.magazine.categories

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.Glide

import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category
import de.belvevel.lib.api.model.magazine.ImageSizesHashMap

import magazinecategories.CategoryAdapter
import magazinecategories.CategoryListContract

import app.resources2.ResourceIds

import app.ui.ShareHelper

import app.core.FeatureFlags2

class MagazineCategoriesView : RelativeLayout {
    private lateinit var actionListener: CategoryListContract.CategoryActionListener
    private lateinit var displayMetrics: DisplayMetrics

    private var columnCount: Int = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        displayMetrics = FeatureFlags2.getDisplayMetrics(context as Activity)
    }

    fun setupGrid() {
        val columnWidth = 140
        // Integer division by the 140 column width: a converted width of 411 gives 2 columns, and
        // 420 gives 3.
        columnCount = FeatureFlags2.pxToDp(displayMetrics.widthPixels) / columnWidth

        findViewById<RecyclerView>(ResourceIds.magazineCategoriesGrid)!!.setLayoutManager(GridLayoutManager(context, columnCount))

        findViewById<RecyclerView>(ResourceIds.magazineCategoriesGrid)!!.setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(ResourceIds.magazineCategoriesGrid)!!.setNestedScrollingEnabled(false)

    }

    fun loadHeaderImage(imageUrls: ImageSizesHashMap) {
        val url = imageUrls.imageFor(FeatureFlags2.imageSizeFor(displayMetrics.widthPixels))

        // Glide is started only while the context is alive, so a call made after the screen closes
        // loads nothing.
        if (ShareHelper.isContextAlive(context)) {
            val options = RequestOptions().placeholder(R.drawable.categories_header)

            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(findViewById<ImageView>(ResourceIds.categoriesHeaderImage))
        }
    }

    fun setActionListener(listener: CategoryListContract.CategoryActionListener) {
        actionListener = listener
    }

    private fun notifyCategorySelected(category: Category) {
        actionListener.onCategorySelected(category)
    }

    fun setMagazineCategories(categories: List<Category>) {
        // A new adapter replaces any earlier one, so each call shows exactly the given list.
        val adapter = CategoryAdapter(categories, columnCount) { category -> notifyCategorySelected(category) }
        findViewById<RecyclerView>(ResourceIds.magazineCategoriesGrid)!!.setAdapter(adapter)
    }
}
