/*
 * Extends the AppBarLayout scrolling behavior so that a fling-driven (non-touch) nested scroll is
 * stopped on the scrolling view once the app bar sits at an edge in the scroll direction. Both
 * nested-scroll callbacks first let the superclass move the bar, then pass the vertical delta to
 * fixScrollEdge. fixScrollEdge compares the resulting offset with 0 and with minus the total
 * scroll range.
 */
package de.belvevel.lib.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixAppBarLayoutBehavior() {
    }

    /**
     * CoordinatorLayout calls this signature when the behavior is named in a layout XML attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        fixScrollEdge(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Passes the unconsumed delta, the part left after the target scrolled itself.
        fixScrollEdge(dyUnconsumed, child, target, type);
    }

    /**
     * Handles non-touch scrolls that reach the top or the bottom of the app bar's scroll range.
     */
    private void fixScrollEdge(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int currentOffset = getTopAndBottomOffset();
            // Example: with a total scroll range of 200, an offset of -200 and dy 15 (moving down)
            // stop the fling, and an offset of 0 with dy -15 stops it in the other direction.
            if (dy < 0 && currentOffset == 0 ||
                    dy > 0 && currentOffset == -child.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
