package app.exceptions

import app.random.AbstractRandom
import app.strategy.DefaultSuppressionStrategyProvider

/**
 * Makes the generator that AbstractRandom's default instance delegates to: the one the platform
 * strategy provider hands out.
 */
object RandomFactory {
    fun create(): AbstractRandom = DefaultSuppressionStrategyProvider().createHandler()
}
