/*
 * A null value hides the view as GONE, taking no space; any other value shows it.
 */
package app.ui

import android.view.View

fun View.setVisibleWhenPresent(value: Any?) {
    visibility = if (value == null) View.GONE else View.VISIBLE
}
