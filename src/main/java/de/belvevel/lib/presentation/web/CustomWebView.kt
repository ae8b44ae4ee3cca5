/*
 * Builds a WebView whose constructor passes in a context made from an empty Configuration on API
 * 21 and 22, and the caller's own context on every other version.
 */
package de.belvevel.lib.presentation.web

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class CustomWebView(context: Context, attrs: AttributeSet?) : WebView(fixConfigurationContext(context), attrs) {

    companion object {
        /**
         * Lives in the companion object because it must run as an argument to the superclass
         * constructor, before any instance exists.
         */
        private fun fixConfigurationContext(context: Context): Context {
            var context = context
            val sdk: Int = Build.VERSION.SDK_INT
            if (sdk == Build.VERSION_CODES.LOLLIPOP || sdk == Build.VERSION_CODES.LOLLIPOP_MR1) {
                // On API 21 and 22 the WebView gets a context with a fresh Configuration
                context = context.createConfigurationContext(Configuration())
            }
            return context
        }
    }
}
