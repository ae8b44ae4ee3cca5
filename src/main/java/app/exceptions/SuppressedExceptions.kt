/*
 * Attaches one throwable to another as suppressed, through a Throwable method found by reflection,
 * and creates the random source for callers. The lookup runs once, in a holder object that the JVM
 * initializes on the first read of the property. Every later call shares that cached result.
 */
package app.exceptions

import kotlin.collections.singleOrNull
import app.random.AbstractRandom
import app.random.JvmPlatformRandom
import java.lang.reflect.Method

open class SuppressedExceptions {

    private val addSuppressedMethod: Method?
        get() = AddSuppressedMethodHolder.addSuppressedMethod

    /**
     * When the lookup found no method this does nothing; otherwise exception is recorded as
     * suppressed on cause.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val add = addSuppressedMethod
        if (add != null) {
            add.invoke(cause, exception)
        }
    }

    open fun createHandler(): AbstractRandom {
        return JvmPlatformRandom()
    }

    /**
     * Initialization-on-demand holder idiom.
     */
    private object AddSuppressedMethodHolder {

        internal val addSuppressedMethod: Method?
        init {
            val throwableMethods = Throwable::class.java.methods
            var method: Method? = null
            val length = throwableMethods.size
            var i = 0
            while (i < length) {
                val m = throwableMethods[i]
                // Matches only the overload taking exactly one Throwable parameter; if none exists
                // the cached value stays null.
                if (m.name == "addSuppressed" && m.parameterTypes.singleOrNull() == Throwable::class.java) {
                    method = m
                    break
                }
                i += 1
            }
            addSuppressedMethod = method
            for (m in throwableMethods) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }

}
