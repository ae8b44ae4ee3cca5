/*
 * Rounds a double to a number of decimal places; ties go to even, so round(0.125, 2) gives 0.12.
 */
package app.core

import kotlin.math.round as rint

object MathUtils {

    @JvmStatic
    fun round(value: Double, places: Int): Double {
        var scale = 1.0
        for (i in 0 until places) scale *= 10.0
        return rint(value * scale) / scale
    }

}
