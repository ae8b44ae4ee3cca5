/*
 * Holds stamp card progress; constructed without arguments it has zero stamps, zero coupon value
 * and sixteen stamps per card.
 */
package de.belvevel.lib.api.model.stampcard

data class LatestStampCardOverview(
    val activeStamps: Int = 0,
    val couponValue: Int = 0,
    val stampsPerCard: Int = 16,
    val isAboutToExpire: Boolean = false
)
