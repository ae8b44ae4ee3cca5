/*
 * Gives every RecyclerView item the same gap below and to its right, so cells in a list or grid
 * get even spacing.
 */
package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        // Left and top are not set here, so only the bottom and right edges receive the gap.
        with(outRect) {
            bottom = this@ItemSpacingDecoration.spacing
            right = this@ItemSpacingDecoration.spacing
        }
    }
}
