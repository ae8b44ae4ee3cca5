/*
 * Reports whether a context can still be used: null and destroyed activities give false, while the
 * application and any other context type count as alive.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity

object ActivityStateChecker {
    fun isContextAlive(context: Context?): Boolean {
        if (context == null) return false
        return when (context) {
            is Application -> true
            is FragmentActivity -> !context.isDestroyed
            is Activity -> !context.isDestroyed
            else -> true // For other Context types (e.g., ContextWrapper), can't verify state
        }
    }
}
