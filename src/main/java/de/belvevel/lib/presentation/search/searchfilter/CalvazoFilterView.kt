/*
 * A filter panel with two lists (general and price), a removable category label with a count, a
 * clear-filters link, an apply container and a show-results button. All four clickable views share
 * one onClick, which dispatches on view id to one of two nullable listeners. A click that arrives
 * before the matching setter has run is silently dropped. showCategory shows the label and its
 * count together, and hideCategoryLabel clears them together. hideCategoryLabel runs before the
 * listener hears of a removal or a clear, so the label is already gone when the listener reacts.
 */
package de.belvevel.lib.presentation.search.searchfilter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import app.filters.ui.FilterAdapter
import app.filters.ui.PriceFilterAdapter
import app.resources2.ResourceIds

/**
 * View where the dynamic filters are added.
 */
class CalvazoFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : RelativeLayout(context, attrs), View.OnClickListener {

    fun interface ActionListener {
        fun onApplyClick()
    }

    interface CategoryRemovalListener {
        fun onShowResults()
        fun onRemoveCategory()
        fun onClearFilters()
    }

    /**
     * Nullable, so a click on the apply container before setCalvazoFilterViewClickListener runs
     * does nothing.
     */
    private var clickListener: ActionListener? = null
    /**
     * Receives category removal, clear and show-results clicks; while null, those clicks are
     * ignored.
     */
    private var categoryListener: CategoryRemovalListener? = null

    /**
     * GONE removes the label from layout entirely. filter_count is only blanked, and its
     * visibility is left as it was.
     */
    private fun hideCategoryLabel() {
        findViewById<TextView>(ResourceIds.category_label).text = ""
        findViewById<TextView>(ResourceIds.filter_count).text = ""
        findViewById<TextView>(ResourceIds.category_label).visibility = GONE
    }

    fun showResultCount(countResults: Int) {
        findViewById<AppCompatButton>(ResourceIds.show_results_button).isEnabled = true
        // The count selects the plural form and is also inserted into the caption.
        val caption = resources.getQuantityString(R.plurals.search_results_show_text, countResults, countResults)
        findViewById<AppCompatButton>(ResourceIds.show_results_button).text = caption
    }

    fun showNoResults() {
        // The disabled button stops show-results clicks until showResultCount enables it again.
        findViewById<AppCompatButton>(ResourceIds.show_results_button).isEnabled = false
        val toastMessage = R.string.search_results_relax_filters
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the selected category label.
     */
    fun showCategory(category: String) {
        findViewById<TextView>(ResourceIds.category_label).visibility = VISIBLE
        findViewById<TextView>(ResourceIds.category_label).text = category
        // The count is always set to 1 here, whatever the category text is.
        findViewById<TextView>(ResourceIds.filter_count).text = Integer.toString(1)
    }

    /**
     * Sets the adapter of the filter list.
     */
    fun setFilterAdapter(adapter: FilterAdapter) {
        // Each call installs a new LinearLayoutManager, replacing any earlier one.
        findViewById<RecyclerView>(ResourceIds.filter_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ResourceIds.filter_list).adapter = adapter
    }

    /**
     * Sets the adapter of the price filter list.
     */
    fun setPriceAdapter(priceAdapter: PriceFilterAdapter) {
        // The price list gets its own layout manager and is independent of the general filter
        // list.
        findViewById<RecyclerView>(ResourceIds.price_filter_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ResourceIds.price_filter_list).adapter = priceAdapter
    }

    override fun onClick(v: View?) {
        val viewId = v?.id

        // The when takes the first matching id; a click from a view registered elsewhere matches
        // no branch and is ignored.
        when {
            viewId == findViewById<RelativeLayout>(ResourceIds.apply_container).id -> clickListener?.onApplyClick()
            viewId == findViewById<TextView>(ResourceIds.category_label).id -> {
                // The label is hidden before the listener is notified, so the view is already
                // cleared when the listener reacts.
                hideCategoryLabel()
                categoryListener?.onRemoveCategory()
            }
            viewId == findViewById<TextView>(ResourceIds.clear_filters).id -> {
                // Clearing filters also hides the category label, since a shown category counts as
                // a filter.
                hideCategoryLabel()
                categoryListener?.onClearFilters()
            }
            viewId == findViewById<AppCompatButton>(ResourceIds.show_results_button).id -> categoryListener?.onShowResults()
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()

        // These four registrations are the only sources of onClick calls; a new clickable view
        // needs a line here and a branch in onClick.
        findViewById<RelativeLayout>(ResourceIds.apply_container).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.category_label).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.clear_filters).setOnClickListener(this)
        findViewById<AppCompatButton>(ResourceIds.show_results_button).setOnClickListener(this)
    }

    /**
     * Replaces any earlier listener; only one apply listener is kept.
     */
    fun setCalvazoFilterViewClickListener(filterViewClickListener: ActionListener) {
        this.clickListener = filterViewClickListener
    }

    fun setRemoveCategoryListener(categoryListener: CategoryRemovalListener) {
        this.categoryListener = categoryListener
    }
}
