/*
 * Starts coroutines by intercepting a continuation and resuming it with Unit through cancellable
 * dispatch. One function takes a continuation that already exists; the other first builds one from
 * a suspend lambda and its receiver. If creating, intercepting or dispatching throws, the error
 * goes to the completion as a failure instead of reaching the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

internal fun Continuation<Unit>.startCancellable(
    completion: Continuation<*>
) {
    try {
        val inlineKLambda = intercepted()
        inlineKLambda.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

internal fun <R, T> (suspend R.() -> T).startCancellableWith(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // The created continuation resumes completion when the lambda finishes, and intercepted()
        // wraps it with the dispatcher from completion's context.
        val inlineLambda = createCoroutineUnintercepted(receiver, completion).intercepted()
        inlineLambda.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
