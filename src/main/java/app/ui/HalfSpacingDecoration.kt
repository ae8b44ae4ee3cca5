/*
 * Gives each item half the spacing on the left and right, so neighbours sit a full spacing apart,
 * plus the full spacing on top.
 */
package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HalfSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer division rounds down: spacing 15 gives 7 per side and 14 between items.
        outRect.left = spacing / 2
        outRect.right = spacing / 2
        outRect.top = spacing
    }
}
