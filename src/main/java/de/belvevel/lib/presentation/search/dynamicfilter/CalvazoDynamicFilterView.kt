/*
 * Holds the dynamic filter UI: a list of filters fed by a caller-built FilterAdapter, plus a
 * show-results button whose clicks go to the DynamicFilterListener. The owner reports the result
 * count back through showResultCount or showNoResults, which enable or disable the button. The
 * listener must be set before the button can be tapped.
 */
package de.belvevel.lib.presentation.search.dynamicfilter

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
import app.filter.FilterAdapter
import app.resources2.ResourceIds

class CalvazoDynamicFilterView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs),
    View.OnClickListener {

    interface DynamicFilterListener {
        fun onShowResultsClicked()
    }

    lateinit var listener: DynamicFilterListener

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setOnClickListener(this)
    }

    fun setDynamicFilterViewLister(listener: DynamicFilterListener) {
        this.listener = listener
    }

    /**
     * Forwards only clicks that come from the show-results button.
     */
    override fun onClick(v: View?) {
        val id: Int = findViewById<AppCompatButton>(ResourceIds.showResultsButton).id
        if (v?.id == id) {
            listener.onShowResultsClicked()
        }
    }

    // DynamicFilter functions
    fun showResultCount(count: Int) {
        // Enabling here undoes showNoResults; the plural text is picked by count and filled in
        // with it.
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setEnabled(true)
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setText(
            resources.getQuantityString(R.plurals.search_results_show_text, count, count)
        )
    }

    fun showNoResults() {
        // The button is disabled and a short toast is shown when nothing matches.
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setEnabled(false)
        Toast.makeText(context, R.string.search_results_relax_filters, Toast.LENGTH_SHORT).show()
    }

    fun showFilters(adapter: FilterAdapter) {
        // LinearLayoutManager(context) is vertical, so the divider below is drawn between rows.
        val mLayoutManager = LinearLayoutManager(
            context
        )
        findViewById<RecyclerView>(ResourceIds.filtersList).setLayoutManager(
            mLayoutManager
        )
        val mDividerItemDecoration: DividerItemDecoration = DividerItemDecoration(
            context, mLayoutManager.getOrientation()
        )
        findViewById<RecyclerView>(ResourceIds.filtersList).addItemDecoration(
            mDividerItemDecoration
        )
        findViewById<RecyclerView>(ResourceIds.filtersList).adapter = adapter
    }
}
