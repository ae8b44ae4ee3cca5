package app.dispatch

import dispatcher.MainDispatcher

/**
 * Sealed, so every subclass must sit in this package and module.
 */
sealed class DispatcherBase : MainDispatcher() {

}
