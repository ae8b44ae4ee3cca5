package app.io

import java.io.Closeable

/**
 * Closes this; when [t] is set, a failure from close() is added to it as suppressed.
 */
fun Closeable?.closeQuietly(t: Throwable?) = when {
    this == null -> Unit
    // With no pending throwable, a failure from close() reaches the caller.
    t == null -> close()
    else -> try {
        close()
    } catch (secondary: Throwable) {
        t.addSuppressed(secondary)
    }
}
