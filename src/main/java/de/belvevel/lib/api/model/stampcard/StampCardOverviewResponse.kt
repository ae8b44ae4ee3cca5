/*
 * Pairs coupon availability with the latest stamp card overview, which may be null.
 */
package de.belvevel.lib.api.model.stampcard

data class StampCardOverviewResponse(
    val isCouponAvailable: Boolean,
    val latestStampCardOverview: LatestStampCardOverview?
)
