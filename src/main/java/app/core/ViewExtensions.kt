/*
 * Small view helpers for dp-to-pixel conversion, an on-screen visibility test, dp-based margins
 * and strike-through text.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Get pixel from device independent pixel
 */
fun Context.dpToPx(dp: Float): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    resources.displayMetrics
).toInt()

/**
 * The result is truncated, e.g. 3dp at density 1.5 gives 4.5, which becomes 4 px.
 */
fun View.viewDpToPx(dp: Float): Int = context.dpToPx(dp)

/**
 * True only when the view and its ancestors are shown and part of it is visible in the window.
 * That part must also overlap the full display bounds.
 */
val View.isViewVisible: Boolean get() {
    if (!isShown) return false

    val actualPosition = Rect()
    val isVisible = getGlobalVisibleRect(actualPosition)

    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    val screenHeight = Resources.getSystem().displayMetrics.heightPixels
    val screen = Rect(0, 0, screenWidth, screenHeight)

    return isVisible && Rect.intersects(actualPosition, screen)
}

/**
Use dp values for left top right bottom
 **/
fun View.setMargins(
    left: Float? = null,
    top: Float? = null,
    right: Float? = null,
    bottom: Float? = null
) {
    // Non-margin layout params leave the view unchanged, and null arguments keep the current
    // margin.
    if (this.layoutParams is ViewGroup.MarginLayoutParams) {
        val params = this.layoutParams as ViewGroup.MarginLayoutParams

        left?.let { params.leftMargin = this.viewDpToPx(it) }
        top?.let { params.topMargin = this.viewDpToPx(it) }
        right?.let { params.rightMargin = this.viewDpToPx(it) }
        bottom?.let { params.bottomMargin = this.viewDpToPx(it) }
        // Reassigning layoutParams requests a new layout with the changed margins.
        this.layoutParams = params
    }
}

fun TextView.setStrikeThrough() {
    // OR keeps the existing paint flags.
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}
