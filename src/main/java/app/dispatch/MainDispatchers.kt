package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper

object MainDispatchers {
    init {
        // The main-looper dispatcher is built eagerly; the result is not kept and any failure is ignored.
        runCatching {
            HandlerContext(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        // Async handlers are used only from API 16 on. Otherwise a plain handler is returned.
        return if (async && Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28 the static createAsync factory exists; it is invoked reflectively
                // with a null receiver.
                Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                // For API 16–27, the hidden (Looper, Callback, Boolean) constructor is used with a
                // null callback and async set to true.
                val constructor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    return Handler(looper)
                }
                constructor.newInstance(looper, null, true)
            }
        } else {
            Handler(looper)
        }
    }
}
