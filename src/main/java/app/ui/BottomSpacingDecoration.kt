package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerView.ItemDecoration] that adds bottom spacing to each item.
 *
 * @param spacing The spacing to be added at the bottom of each item, in pixels.
 */
class BottomSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Adds bottom spacing to each item in the RecyclerView.
     *
     * @param outRect The Rect where the spacing values will be applied.
     * @param view The View for which the spacing values will be applied.
     * @param parent The RecyclerView.
     * @param state The state of the RecyclerView.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the full spacing below it, including the last one, so the list also ends
        // with that gap, in pixels.
        outRect.bottom = spacing
    }
}
