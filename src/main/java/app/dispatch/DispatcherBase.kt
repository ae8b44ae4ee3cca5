/*
 * Sealed main-thread coroutine dispatcher base whose subclasses share this package.
 */
package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

sealed class DispatcherBase : MainCoroutineDispatcher() {

}
