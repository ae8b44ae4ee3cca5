/*
 * Runs a suspend lambda at once on the calling thread, without dispatch. Until its first
 * suspension, the completion's thread-context elements are installed. The result or error of that
 * first synchronous run is passed to the completion here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

internal fun <R, T> (suspend R.() -> T).startUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val inlineLambda = probeCoroutineCreated(completion)
    val result: Any? = try {
        val context = completion.context
        val oldState = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, inlineLambda)
        } finally {
            // Runs in finally, so the old thread state comes back even when the lambda throws.
            restoreThreadContext(context, oldState)
        }
    } catch (e: Throwable) {
        // An exception from the synchronous run goes to the completion, and the return skips
        // delivering a result.
        inlineLambda.resumeWith(Result.failure(e))
        return
    }

    // COROUTINE_SUSPENDED means the lambda will resume the completion itself later. Any other
    // value is the finished result.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        inlineLambda.resumeWith(Result.success(result as T))
    }
}
