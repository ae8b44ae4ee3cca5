/*
 * Computes an integer percentage by truncating division, and rounds a Double to whole cents.
 */
package app.core

import kotlin.math.roundToLong

object MathUtils2 {
    fun percentage(dividend: Int, divisor: Int): Int {
        return (dividend * 100) / divisor
    }

    fun roundToCents(value: Double): Double {
        val cents = (value * 100).roundToLong()
        return cents / 100.0
    }
}
