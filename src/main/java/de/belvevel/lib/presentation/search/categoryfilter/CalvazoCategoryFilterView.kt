/*
 * Holds the category filter UI: a tree of CategoryTreeNode items drawn with AndroidTreeView, plus
 * a show-results button. Node clicks and button clicks are forwarded to the
 * CategoryFilterListener, which must be set through setCategoryViewLister before either can
 * happen. The owner then reports back through showResultCount or showNoResults, which switch the
 * button's enabled state.
 */
package de.belvevel.lib.presentation.search.categoryfilter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import calvazo.categoryfilter.CategoryNodeViewBinder
import treeview.CategoryTreeNode
import com.unnamed.b.atv.view.AndroidTreeView
import de.bitiba.R
import app.resources2.ResourceIds

class CalvazoCategoryFilterView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs),
    View.OnClickListener,
    CategoryTreeNode.NodeClickListener {

    interface CategoryFilterListener {
        fun onCategorySelected(distCategory: CategoryTreeNode?)
        fun onShowResultsClicked()
    }

    lateinit var listener: CategoryFilterListener

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setOnClickListener(this)
    }

    fun setCategoryViewLister(listener: CategoryFilterListener) {
        this.listener = listener
    }

    /**
     * Only clicks from the show-results button, the one view registered with this listener, are
     * forwarded.
     */
    override fun onClick(v: View?) {
        val id: Int = findViewById<AppCompatButton>(ResourceIds.showResultsButton).id
        if (v?.id == id) {
            listener.onShowResultsClicked()
        }
    }

    /**
     * Re-enables the button after showNoResults. The plural form is chosen by count, and count is
     * also the format argument, so 1 and 42 pick different forms.
     */
    fun showResultCount(count: Int) {
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setEnabled(true)
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setText(
            resources.getQuantityString(R.plurals.search_results_show_text, count, count)
        )
    }

    fun showNoResults() {
        findViewById<AppCompatButton>(ResourceIds.showResultsButton).setEnabled(false)
        Toast.makeText(context, R.string.search_results_relax_filters, Toast.LENGTH_SHORT).show()
    }

    // Category Filter functions

    override fun onNodeClicked(node: CategoryTreeNode, value: Any) {
        listener.onCategorySelected(node)
    }

    /**
     * Builds a fresh tree view on each call and clears the container first, so only the latest
     * tree is shown; every node uses CategoryNodeViewBinder and reports clicks to onNodeClicked.
     */
    fun showCategoryTree(categoryTree: CategoryTreeNode) {
        val adapter = AndroidTreeView(context, categoryTree)
        adapter.setDefaultAnimation(true)
        adapter.setUse2dScroll(false)
        adapter.setDefaultContainerStyle(R.style.TreeNodeStyleCustom)
        adapter.setDefaultNodeClickListener(this@CalvazoCategoryFilterView)
        adapter.setDefaultViewHolder(CategoryNodeViewBinder::class.java)
        findViewById<RelativeLayout>(ResourceIds.categoryTreeContainer).removeAllViews()
        findViewById<RelativeLayout>(ResourceIds.categoryTreeContainer)
            .addView(adapter.getView())
        // Turns off the library's automatic expand/collapse when a node is tapped.
        adapter.setUseAutoToggle(false)
    }
}
