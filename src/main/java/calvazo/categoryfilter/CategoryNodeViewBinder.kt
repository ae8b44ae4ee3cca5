/*
 * Inflates one row for each category node, showing its title and count, a checked state taken from
 * the node's selection, and an expand arrow. A click on the arrow toggles the node through the
 * tree view, and `setExpanded` switches between the right and down arrow icons of the row.
 */
package calvazo.categoryfilter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import de.bitiba.R
import treeview.CategoryTreeNode

internal class CategoryNodeViewBinder(context: Context) :
    CategoryTreeNode.ViewBinder<CategoryFilterNode>(context) {
    /**
     * These hold the icons from the most recent `createView`, and `setExpanded` changes only
     * those. Before the first `createView` they are null and the calls do nothing.
     */
    private var rightArrowIcon: View? = null
    private var downArrowIcon: View? = null

    private fun onArrowClicked(node: CategoryTreeNode) {
        treeView.toggleNode(node)
    }

    override fun setExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            rightArrowIcon?.visibility = View.GONE
            downArrowIcon?.visibility = View.VISIBLE
        } else {
            downArrowIcon?.visibility = View.GONE
            rightArrowIcon?.visibility = View.VISIBLE
        }
    }

    override fun createView(node: CategoryTreeNode, data: CategoryFilterNode): View? {
        val filterItemView: View =
            LayoutInflater.from(context).inflate(R.layout.calvazo_category_filter_item_view, null, false)

        val nodeText = filterItemView.findViewById<CheckedTextView>(R.id.node_value)
        val count = data.count
        // The count is appended only when it is positive, e.g. "Title (12)". A null or zero count
        // shows the title alone.
        if (count != null && count > 0) {
            nodeText.text = data.displayTitle + " (" + count + ")"
        } else {
            nodeText.text = data.displayTitle
        }

        nodeText.isChecked = node.isSelected

        val arrowView = filterItemView.findViewById<View>(R.id.arrow_view)
        rightArrowIcon = filterItemView.findViewById(R.id.arrow_icon_right)
        downArrowIcon = filterItemView.findViewById(R.id.arrow_icon_down)

        if (node.isLeaf) {
            // INVISIBLE keeps the arrow's layout space, unlike GONE.
            arrowView.visibility = View.INVISIBLE
        } else {
            arrowView.visibility = View.VISIBLE
        }

        // The listener is attached even when the arrow is hidden for a leaf.
        arrowView.setOnClickListener { onArrowClicked(node) }
        return filterItemView
    }
}
