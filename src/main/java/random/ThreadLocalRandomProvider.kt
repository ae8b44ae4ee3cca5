package random

import app.random.PlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Draws from the calling thread's ThreadLocalRandom.
 */
internal class ThreadLocalRandomProvider : PlatformRandom() {
    override fun random(): Random = ThreadLocalRandom.current()
}
