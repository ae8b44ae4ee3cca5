/*
 * A swipe-to-refresh layout that stops intercepting a gesture once the finger has moved sideways
 * past the touch slop, so horizontally scrolling children keep the touch. A down event records the
 * starting x and clears the flag. Each later move is measured against that starting x.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

open class HorizontalAwareSwipeRefreshLayout(context: Context, attrs: AttributeSet) : SwipeRefreshLayout(context, attrs) {
    private val touchSlop: Int
    private var horizontalScrollDetected: Boolean = false
    private var downX: Float = 0.toFloat()

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = MotionEvent.obtain(event).x
                horizontalScrollDetected = false
            }
            MotionEvent.ACTION_MOVE -> {
                val diffX = Math.abs(event.x - downX)
                // Once the flag is set it stays true until the next down event, so a gesture that
                // drifts back within the slop is still left to the child.
                if (horizontalScrollDetected || diffX > touchSlop) {
                    horizontalScrollDetected = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
