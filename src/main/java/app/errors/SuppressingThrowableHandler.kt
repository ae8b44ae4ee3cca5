/*
 * The class is open, so subclasses such as strategy providers can add their own hooks and still
 * inherit this handling.
 */
package app.errors

import app.exceptions.SuppressedExceptions

/**
 * Delegates suppressed-exception registration to [Throwable.addSuppressed].
 */
open class SuppressingThrowableHandler : SuppressedExceptions() {
    /**
     * Java's Throwable.addSuppressed throws if exception is cause itself or null.
     */
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
