/*
 * Pairs a type string with an integer value; neither field is nullable.
 */
package de.belvevel.lib.api.model.referfriend

data class ReferFriendResponse(
    val type: String,
    val value: Int
)
