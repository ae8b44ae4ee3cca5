/*
 * A custom LinearLayout that draws the search result area. It has a header with the result count,
 * the sort label and a filter badge. The list can be shown as a grid or as a list, and switching
 * swaps both the layout manager and the adapter. A message overlay covers the loading, empty and
 * error states. onFinishInflate wires the toggle and filter clicks, while showResults stores both
 * adapters and wires the sort button. Clicks are forwarded to a ResultViewListener. The mode
 * toggles do nothing until showResults has run, because both adapters are lateinit.
 */
package de.belvevel.lib.presentation.search.searchresult

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ResourceIds
import app.ui.ItemSpacingDecoration
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.model.SortOrderConstants
import search.SearchFilters
import search.SearchResultAdapter

class CalvazoResultView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    View.OnClickListener {

    /**
     * Every call goes through ?., so with no listener set, sort, filter and retry clicks do
     * nothing.
     */
    private var listener: ResultViewListener? = null

    /**
     * Set only by showResults; onClick checks isInitialized before using either adapter.
     */
    private lateinit var calvazoResultGridAdapter: SearchResultAdapter

    private lateinit var calvazoResultListAdapter: SearchResultAdapter

    private fun showGridView(adapter: SearchResultAdapter) {
        findViewById<RecyclerView>(ResourceIds.resultRecyclerView).run {
            // The column count is read from a resource integer, so it can differ between device
            // configurations.
            layoutManager = GridLayoutManager(
                this@CalvazoResultView.context,
                this@CalvazoResultView.resources.getInteger(R.integer.grid_item_count)
            )
            this.adapter = adapter
        }
        // The icons are swapped so that only the current mode's button looks active.
        findViewById<ImageView>(ResourceIds.listModeButton).setImageResource(R.drawable.view_list_inactive)
        findViewById<ImageView>(ResourceIds.gridModeButton).setImageResource(R.drawable.view_grid_active)
    }

    private fun showListView(adapter: SearchResultAdapter) {
        findViewById<RecyclerView>(ResourceIds.resultRecyclerView).run {
            layoutManager = LinearLayoutManager(this@CalvazoResultView.context)
            this.adapter = adapter
        }
        findViewById<ImageView>(ResourceIds.listModeButton).setImageResource(R.drawable.view_list_active)
        findViewById<ImageView>(ResourceIds.gridModeButton).setImageResource(R.drawable.view_grid_inactive)
    }

    private fun setupHeaderAndFooterView(response: CalvazoResponse?) {
        findViewById<RelativeLayout>(ResourceIds.headerLayout).visibility = VISIBLE
        findViewById<LinearLayout>(ResourceIds.footerLayout).visibility = VISIBLE
        // The count text is updated only when pagination is present; otherwise the earlier text
        // stays.
        response?.pagination?.let {
            val itemCount = it.docs_count
            findViewById<TextView>(ResourceIds.resultCountText).text =
                resources.getQuantityString(
                    R.plurals.search_number_of_results_found,
                    itemCount,
                    itemCount
                )
        }
        findViewById<TextView>(ResourceIds.sortOrderText).text =
            SortOrderConstants.getSelectedSortResource(
                context,
                SearchFilters.sortOrder
            )

        // The sort click listener is attached here, so sort clicks reach onClick only after the
        // first showResults.
        findViewById<LinearLayout>(ResourceIds.sortButton).setOnClickListener(this)
        // The badge adds one for any applied category plus the number of values in each applied
        // filter. For example, categories applied and filters with 2 and 1 values give 4.
        var filterCount = 0
        val categories = response?.categories
        if (categories != null && !categories.applied.isNullOrEmpty()) {
            filterCount++
        }
        response?.filters?.applied?.forEach { applied ->
            val values = applied.values
            // An applied filter with null values adds nothing to the count.
            if (values == null) {
                return@forEach
            }
            filterCount += values.size
        }
        if (filterCount > 0) {
            findViewById<TextView>(ResourceIds.filterCountText).visibility = VISIBLE
            findViewById<TextView>(ResourceIds.filterCountText).text = filterCount.toString()
        } else {
            // A count of zero hides the badge entirely instead of showing 0.
            findViewById<TextView>(ResourceIds.filterCountText).visibility = GONE
        }
    }

    fun showEmptyState(show: Boolean) {
        findViewById<LinearLayout>(ResourceIds.messageLayout).visibility = if (show) VISIBLE else GONE
        // The texts are rewritten even when show is false, and the retry button is always hidden.
        findViewById<TextView>(ResourceIds.messageTitleText).text = resources.getString(
            R.string.search_empty_view_title, SearchFilters.query
        )
        findViewById<TextView>(ResourceIds.messageBodyText).text = resources.getString(R.string.search_empty_view_text)
        findViewById<Button>(ResourceIds.retryButton).visibility = GONE
    }

    fun getListener(): ResultViewListener? {
        return listener
    }

    override fun onClick(view: View?) {
        val viewId = view?.id

        // Each branch compares the clicked id against the id of the found view, and the first
        // match wins.
        when (viewId) {
            findViewById<ImageView>(ResourceIds.gridModeButton).id -> {
                // Before showResults, a toggle click neither tracks an action nor notifies the
                // listener.
                if (::calvazoResultGridAdapter.isInitialized) {
                    listener?.onViewModeChanged(true)
                    MobileCore.trackAction("app.search_result.click: grid_view", null)
                    showGridView(calvazoResultGridAdapter)
                }
            }

            findViewById<ImageView>(ResourceIds.listModeButton).id -> {
                if (::calvazoResultListAdapter.isInitialized) {
                    listener?.onViewModeChanged(false)
                    MobileCore.trackAction("app.search_result.click: list_view", null)
                    showListView(calvazoResultListAdapter)
                }
            }

            findViewById<LinearLayout>(ResourceIds.sortButton).id -> {
                listener?.onSortClick()
            }

            findViewById<LinearLayout>(ResourceIds.filterButton).id -> {
                listener?.onFilterClick()
            }

            else -> {}
        }
    }

    /**
     * Runs after the children are inflated, so findViewById can resolve them. The spacing
     * decoration is added once here; adding it on every showResults would stack the spacing.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(ResourceIds.gridModeButton).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.listModeButton).setOnClickListener(this)
        findViewById<LinearLayout>(ResourceIds.filterButton).setOnClickListener(this)
        findViewById<RecyclerView>(ResourceIds.resultRecyclerView).addItemDecoration(
            ItemSpacingDecoration(
                resources.getDimension(R.dimen.recycler_view_item_space).toInt()
            )
        )
    }

    fun setCalvazoResultViewListener(listener: ResultViewListener) {
        this.listener = listener
    }

    /**
     * Same field as setCalvazoResultViewListener, but this one accepts null to clear the listener.
     */
    fun setListener(listener: ResultViewListener?) {
        this.listener = listener
    }

    /**
     * The header is set up first, the adapters are kept for later toggles, and the message overlay
     * is hidden last.
     */
    fun showResults(
        response: CalvazoResponse?,
        isGridMode: Boolean,
        calvazoResultGridAdapter: SearchResultAdapter,
        calvazoResultListAdapter: SearchResultAdapter
    ) {
        setupHeaderAndFooterView(response)
        this.calvazoResultGridAdapter = calvazoResultGridAdapter
        this.calvazoResultListAdapter = calvazoResultListAdapter
        if (isGridMode) {
            showGridView(calvazoResultGridAdapter)
        } else {
            showListView(calvazoResultListAdapter)
        }
        showEmptyState(false)
    }

    /**
     * The title uses the query parameter rather than SearchFilters.query.
     */
    fun showLoading(query: String) {
        findViewById<LinearLayout>(ResourceIds.messageLayout).visibility = VISIBLE
        findViewById<TextView>(ResourceIds.messageTitleText).text = resources.getString(
            R.string.search_loading_view_title, query
        )
        findViewById<TextView>(ResourceIds.messageBodyText).text = ""
        findViewById<Button>(ResourceIds.retryButton).visibility = GONE
    }

    fun showError() {
        findViewById<LinearLayout>(ResourceIds.messageLayout).visibility = VISIBLE
        findViewById<Button>(ResourceIds.retryButton).visibility =
            VISIBLE
        findViewById<TextView>(ResourceIds.messageTitleText).text = resources.getString(R.string.search_server_error_view_title)
        findViewById<TextView>(ResourceIds.messageBodyText).text = resources.getString(R.string.search_server_error_view_text)
        // The lambda reads listener at click time, so a listener set or cleared later still takes
        // effect.
        findViewById<Button>(ResourceIds.retryButton).setOnClickListener { listener?.onRetryClick() }
    }

    /**
     * Implemented by the host to react to the filter, sort, view-mode and retry controls of this
     * view.
     */
    interface ResultViewListener {
        fun onFilterClick()

        fun onSortClick()

        fun onViewModeChanged(isGridMode: Boolean)

        fun onRetryClick()
    }
}
