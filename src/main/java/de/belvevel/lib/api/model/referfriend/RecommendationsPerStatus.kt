/*
 * Counts recommendations in each of six statuses, one integer field per status.
 */
package de.belvevel.lib.api.model.referfriend

data class RecommendationsPerStatus(
    val Completed: Int,
    val Accepted: Int,
    val Created: Int,
    val Initiated: Int,
    val Rejected: Int,
    val Verified: Int
)
