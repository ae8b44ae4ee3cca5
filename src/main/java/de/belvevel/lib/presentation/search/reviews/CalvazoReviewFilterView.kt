/*
 * Shows a list of review filters and a show-results button, and passes button clicks on to a
 * FilterListener. setResultsAdapter fills the list. showResultCount and showRelaxFiltersHint
 * switch the button between an enabled caption with a count and a disabled state with a toast. The
 * click handler is wired in onFinishInflate, so the view has to come from XML inflation. The
 * listener must be set through setDynamicFilterViewLister before the button can be clicked.
 */
package de.belvevel.lib.presentation.search.reviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import app.resources2.ResourceIds
import calvazo.filter.FilterAdapter as ReviewFilterAdapter

/**
 * View where the dynamic filters are added.
 */
class CalvazoReviewFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : RelativeLayout(context, attrs), View.OnClickListener {

    /**
     * lateinit: a click that arrives before setDynamicFilterViewLister runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: FilterListener

    fun interface FilterListener {
        fun onShowResults()
    }


    fun showResultCount(countResults: Int) {
        findViewById<AppCompatButton>(ResourceIds.show_results_button).isEnabled = true
        // The count is passed twice, once to pick the plural form and once as the format argument;
        // in English, 3 picks the "other" form with 3 inserted.
        val caption = resources.getQuantityString(R.plurals.search_results_show_text, countResults, countResults)
        findViewById<AppCompatButton>(ResourceIds.show_results_button).text = caption
    }

    fun showRelaxFiltersHint() {
        // A disabled button cannot fire onClick, so onShowResults is not reached until
        // showResultCount enables it again.
        findViewById<AppCompatButton>(ResourceIds.show_results_button).isEnabled = false
        val toastMessage = R.string.search_results_relax_filters
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sets up the filter list with the given adapter.
     */
    fun setResultsAdapter(adapter: ReviewFilterAdapter) {
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ResourceIds.review_filter_list).layoutManager = layoutManager

        // The divider orientation follows the layout manager, which is vertical by default for
        // LinearLayoutManager.
        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        findViewById<RecyclerView>(ResourceIds.review_filter_list).addItemDecoration(dividerItemDecoration)

        findViewById<RecyclerView>(ResourceIds.review_filter_list).adapter = adapter
    }

    override fun onClick(v: View?) {
        // The id check lets this handler ignore any other view it might be attached to.
        if (v?.id == findViewById<AppCompatButton>(ResourceIds.show_results_button).id) {
            listener.onShowResults()
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()

        // Wired here because child views are only found after inflation has finished.
        findViewById<AppCompatButton>(ResourceIds.show_results_button).setOnClickListener(this)
    }

    fun setDynamicFilterViewLister(dynamicFilterViewListener: FilterListener) {
        listener = dynamicFilterViewListener
    }

}
