package app.random

import java.util.Random

/**
 * An AbstractRandom that takes its numbers from the java.util.Random the subclass supplies.
 */
internal abstract class PlatformRandom : AbstractRandom() {

    abstract fun random(): Random

    override fun nextInt(): Int = random().nextInt()
}
