package media

import android.content.Context
import android.os.Handler
import android.webkit.JavascriptInterface
import auth.session.SessionManager

/**
 * The JavaScript interface of the sign-in pages ("belvevelApp"). The page asks whether the app holds
 * a session and reports errors and resets of its form; the callbacks run on the main thread,
 * since JavaScript calls arrive on a background thread.
 */
class JavascriptBridge(context: Context, private val callback: Callback, private val sessionManager: SessionManager) {

    private val mainHandler = Handler(context.mainLooper)

    @JavascriptInterface
    fun isLoggedIn(): Boolean = sessionManager.isLoggedIn

    /**
     * The page could not complete the step with this number.
     */
    @JavascriptInterface
    fun reportError(slot: Int) {
        mainHandler.post { callback.onBridgeError(slot) }
    }

    @JavascriptInterface
    fun reset() {
        mainHandler.post { callback.onBridgeReset() }
    }

    interface Callback {
        fun onBridgeError(slot: Int)
        fun onBridgeReset()
    }
}
