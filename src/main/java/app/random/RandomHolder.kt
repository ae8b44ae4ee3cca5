package app.random

import java.util.Random

/**
 * Keeps one java.util.Random per thread, created the first time that thread asks for it.
 */
internal class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
