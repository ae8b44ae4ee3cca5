/*
 * Bundles the per-status recommendation counts with the integer total of bonus points granted.
 */
package de.belvevel.lib.api.model.referfriend

data class ReferFriendRewardResponse(
    val recommendationsPerStatus: RecommendationsPerStatus,
    val totalBonusPointsGranted: Int
)
