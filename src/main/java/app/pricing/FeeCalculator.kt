/*
 * Rounds amount and adds the rounded part above 69, so 100.4 gives 100 plus 31, which is 131, and
 * 50 gives 50.
 */
package app.pricing

import kotlin.math.max
import kotlin.math.roundToLong

class FeeCalculator {

    companion object {

        fun calculateFee(amount: Double): Long {
            var fee = 0L
            fee += amount.roundToLong()
            val discount = max(amount - 69, 0.0)
            fee += discount.roundToLong()

            return fee
        }
    }
}
