/*
 * Backs PlatformRandom with whatever java.util.Random its own RandomHolder returns from get.
 */
package app.random

import java.util.Random

internal class JvmPlatformRandom : PlatformRandom() {
    private val randomHolder = RandomHolder()

    override fun random(): Random = randomHolder.get()
}
