/*
 * Carries a single non-null link string returned for a friend invitation.
 */
package de.belvevel.lib.api.model.referfriend

data class ReferFriendInvitationResponse(
    val link: String,
)
