/*
 * Keeps the inherited suppression handling and overrides only createHandler, which builds a new
 * ThreadLocalRandomProvider on every call.
 */
package app.strategy

import app.errors.SuppressingThrowableHandler
import app.random.AbstractRandom
import random.ThreadLocalRandomProvider

/**
 * Extends [SuppressingThrowableHandler] and supplies a [ThreadLocalRandomProvider].
 */
open class DefaultSuppressionStrategyProvider : SuppressingThrowableHandler() {
    override fun createHandler(): AbstractRandom = ThreadLocalRandomProvider()
}
