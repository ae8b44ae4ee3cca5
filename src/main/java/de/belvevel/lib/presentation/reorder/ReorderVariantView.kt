/*
 * Custom layout for the reorder screen. After inflation it adds the list decoration, sets the
 * asterisk-marked price and legal texts and wires the click listeners, then forwards each click to
 * an ActionListener set by its owner. The owner picks either a one-column list or a two-column
 * grid for the same adapter, and the toggle icons are swapped to match. A feedback banner shows
 * errors or a cart count and hides itself 5.5 s later through one shared Handler.
 */
package de.belvevel.lib.presentation.reorder

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ResourceIds
import app.ui.HalfSpacingDecoration
import app.ui.TextHighlighter
import de.bitiba.R
import app.cart.variants.ReorderVariantAdapter

class ReorderVariantView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(
        context,
        attrs), View.OnClickListener {

    /**
     * A Handler built with no Looper binds to the creating thread's Looper. All pending hides are
     * queued here, so a new banner can cancel the old timer.
     */
    private val feedbackHandler = Handler()

    interface ActionListener {
        fun onListClicked()

        fun onGridClicked()

        fun onButtonClicked()

        fun onLegalClicked()
    }

    /**
     * Must be set through setActionListener before any click arrives, because reading an unset
     * lateinit throws.
     */
    private lateinit var actionListener: ActionListener

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The decoration is added only here, once. showListLayout and showGridLayout only swap the
        // layout manager and adapter, so it is never added twice.
        val listDecoration = HalfSpacingDecoration(resources.getDimension(R.dimen.recycler_view_item_space).toInt())
        findViewById<RecyclerView>(ResourceIds.REORDER_LIST).addItemDecoration(listDecoration)
        findViewById<TextView>(ResourceIds.RRP_TEXT).text = TextHighlighter.withAsterisks(
                resources.getString(R.string.pdp_rrp_text), "* ")
        findViewById<TextView>(ResourceIds.LEGAL_CONTENT_TEXT).text = TextHighlighter.withAsterisks(
                resources.getString(R.string.pdp_legal_content_text), "** ")
        // The view itself is the listener for these four controls, and onClick tells them apart by
        // id.
        findViewById<TextView>(ResourceIds.LEGAL_CONTENT_TEXT).setOnClickListener(this)
        findViewById<Button>(ResourceIds.ACTION_BUTTON).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.GRID_VIEW_TOGGLE).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.LIST_VIEW_TOGGLE).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Compares against the ids of the looked-up views. A click from any other view, or a null
        // view, matches none of them and is ignored.
        val clickedId = v?.id

        if (clickedId == findViewById<Button>(ResourceIds.ACTION_BUTTON).id) {
            actionListener.onButtonClicked()
        } else if (clickedId == findViewById<ImageView>(ResourceIds.GRID_VIEW_TOGGLE).id) {
            actionListener.onGridClicked()
        } else if (clickedId == findViewById<ImageView>(ResourceIds.LIST_VIEW_TOGGLE).id) {
            actionListener.onListClicked()
        } else if (clickedId == findViewById<TextView>(ResourceIds.LEGAL_CONTENT_TEXT).id) {
            actionListener.onLegalClicked()
        }
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    fun showListLayout(reorderVariantAdapter: ReorderVariantAdapter) {
        // Both layouts set the layout manager before the adapter, and the toggle icons show which
        // mode is active.
        findViewById<RecyclerView>(ResourceIds.REORDER_LIST).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ResourceIds.REORDER_LIST).adapter = reorderVariantAdapter
        findViewById<ImageView>(ResourceIds.LIST_VIEW_TOGGLE).setImageResource(R.drawable.view_list_active)
        findViewById<ImageView>(ResourceIds.GRID_VIEW_TOGGLE).setImageResource(R.drawable.view_grid_inactive)
    }

    fun showGridLayout(reorderVariantAdapter: ReorderVariantAdapter) {
        // Two vertical columns in normal order, over the same adapter the list mode uses.
        findViewById<RecyclerView>(ResourceIds.REORDER_LIST).layoutManager = GridLayoutManager(context,
                2,
                GridLayoutManager.VERTICAL,
                false)
        findViewById<RecyclerView>(ResourceIds.REORDER_LIST).adapter = reorderVariantAdapter
        findViewById<ImageView>(ResourceIds.LIST_VIEW_TOGGLE).setImageResource(R.drawable.view_list_inactive)
        findViewById<ImageView>(ResourceIds.GRID_VIEW_TOGGLE).setImageResource(R.drawable.view_grid_active)
    }

    fun showError(showNormalFeedback: Boolean) {
        // true shows the general server error text and false the article-not-found text; both use
        // the error style.
        if (showNormalFeedback)
            showFeedback(R.string.search_server_error_view_text, true)
        else
            showFeedback(R.string.pdp_add_to_cart_error_article_not_found, true)
    }

    fun showCartInfo(cartCount: Int) {
        findViewById<LinearLayout>(ResourceIds.FEEDBACK_CONTAINER).visibility = View.VISIBLE

        // The count is formatted into the string's placeholder with the default locale; for
        // example 3 is inserted where the placeholder sits.
        findViewById<TextView>(ResourceIds.FEEDBACK_TEXT).text =
                java.lang.String.format(context.resources.getString(R.string.pdp_cart_ui_feedback_info), cartCount)

        findViewById<TextView>(ResourceIds.FEEDBACK_TEXT).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info,
                0,
                0,
                0)
        findViewById<View>(ResourceIds.FEEDBACK_INDICATOR).setBackgroundColor(ContextCompat.getColor(context,
                R.color.ui_feedback_info))
        // Hides after 5.5 s on the thread whose Looper created the Handler. An earlier pending hide
        // is cancelled, so a banner shown again stays its full time.
        feedbackHandler.removeCallbacksAndMessages(null)
        feedbackHandler.postDelayed({ hideInfoFeedback() }, 5500)
    }

    private fun showFeedback(resourceId: Int, error: Boolean) {
        findViewById<LinearLayout>(ResourceIds.FEEDBACK_CONTAINER).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.FEEDBACK_TEXT).text = context.resources.getString(resourceId)

        // The error flag picks both the icon and the indicator colour; every caller here passes
        // true.
        val drawableId = if (error) R.drawable.ic_error else R.drawable.ic_info
        val bgColor = if (error) R.color.price_text_color else R.color.ui_feedback_info
        findViewById<TextView>(ResourceIds.FEEDBACK_TEXT).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
        findViewById<View>(ResourceIds.FEEDBACK_INDICATOR).setBackgroundColor(ContextCompat.getColor(context, bgColor))
        feedbackHandler.removeCallbacksAndMessages(null)
        feedbackHandler.postDelayed({ hideErrorFeedback() }, 5500)
    }

    /**
     * hideInfoFeedback and hideErrorFeedback do the same thing: each hides the whole banner
     * container.
     */
    private fun hideInfoFeedback() {
        findViewById<LinearLayout>(ResourceIds.FEEDBACK_CONTAINER).visibility = View.GONE
    }

    private fun hideErrorFeedback() {
        findViewById<LinearLayout>(ResourceIds.FEEDBACK_CONTAINER).visibility = View.GONE
    }
}
