/*
 * Custom layout that shows the subcategories of one category in a grid, with a header image chosen
 * by screen width. Display metrics come from onFinishInflate. setupGrid must run before
 * setSoldaTra so that the adapter gets the computed column count. Clicked subcategory URLs reach
 * the ActionListener given to setActionListener.
 */
package de.belvevel.lib.presentation.magazine.subcategories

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
import de.belvevel.lib.api.model.magazine.Subcategory

import app.soldatra.SubcategoryAdapter

import app.resources2.ResourceIds

import app.core.FeatureFlags2

class SoldaTraView : RelativeLayout {
    private lateinit var actionListener: ActionListener
    private lateinit var displayMetrics: DisplayMetrics
    private var subcategories: List<Subcategory>? = null
    private var columnCount: Int = 0

    interface ActionListener {
        fun onSubcategoryClicked(url: String)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        displayMetrics = FeatureFlags2.getDisplayMetrics(context as Activity)
    }

    fun setupGrid() {
        val columnWidth = 140
        // Same rule as the category grid: the converted width is integer-divided by 140, so 300
        // gives 2 columns.
        columnCount = FeatureFlags2.pxToDp(displayMetrics.widthPixels) / columnWidth

        findViewById<RecyclerView>(ResourceIds.soldaTraGrid)!!.setLayoutManager(GridLayoutManager(context, columnCount))
        findViewById<RecyclerView>(ResourceIds.soldaTraGrid)!!.setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(ResourceIds.soldaTraGrid)!!.setNestedScrollingEnabled(false)
    }

    fun loadHeaderImage(imageUrls: ImageSizesHashMap) {
        // The image key is chosen from the screen width in pixels, and the drawable placeholder
        // shows until Glide delivers the image.
        val url = imageUrls.imageFor(FeatureFlags2.imageSizeFor(displayMetrics.widthPixels))
        val options = RequestOptions().placeholder(R.drawable.categories_header)

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(findViewById<ImageView>(ResourceIds.categoriesHeaderImage))
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    /**
     * A null URL is dropped, so the listener only ever receives a non-null string.
     */
    private fun notifySubcategorySelected(url: String?) {
        if (url != null) {
            actionListener.onSubcategoryClicked(url)
        }
    }

    fun setSoldaTra(category: Category?) {
        this.subcategories = category?.subcategories
        // When the category or its subcategory list is null, the adapter is null, and setting it
        // removes any grid contents shown before.
        val adapter: SubcategoryAdapter? = subcategories?.let { SubcategoryAdapter(it, columnCount) { url -> notifySubcategorySelected(url) } }
        findViewById<RecyclerView>(ResourceIds.soldaTraGrid)!!.setAdapter(adapter)
    }
}
