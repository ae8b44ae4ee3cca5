/*
 * Dispatches coroutine blocks by posting them to an Android Handler. Its immediate twin runs
 * blocks in place when already on that handler's looper. Equality and hash use only handler
 * identity, so both twins of one handler compare equal.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext

class HandlerContext private constructor(
    private val handler: Handler,
    private val name: String?,
    private val isImmediate: Boolean
) : DispatcherBase() {
    @Volatile
    private var cachedImmediate: HandlerContext? = if (isImmediate) this else null
    /**
     * For a non-immediate instance, this builds one immediate twin. The twin's cachedImmediate is
     * itself, so construction stops there instead of recursing.
     */
    private val immediateDispatcher: HandlerContext = cachedImmediate ?:
            HandlerContext(handler, name, true).also { cachedImmediate = it }

    constructor(
        handler: Handler,
        name: String? = null
    ) : this(handler, name, false)


    override fun equals(other: Any?): Boolean {
        return other is HandlerContext && other.handler === handler
    }

    override fun hashCode(): Int {
        return System.identityHashCode(handler)
    }

    override fun toString(): String {
        // Example: with name "ui" and toStringInternalImpl returning null, the plain instance
        // prints "ui" and its twin prints "ui.immediate".
        return toStringInternalImpl() ?: if (!isImmediate) name ?: handler.toString()
            else "${name ?: handler.toString()}.immediate"
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return !isImmediate || Looper.myLooper() != handler.looper
    }

    override val immediate: HandlerContext
        get() = immediateDispatcher
}
