/*
 * Holds a notification's title, text and dismissable flag, plus two nullable version limits.
 */
package de.belvevel.lib.api.model.contextapi

data class UserNotificationsObject(
    val title: String,
    val text: String,
    val dismissable: Boolean,
    val androidVersionBelowOrEqual: Int?,
    val iosVersionBelowOrEqual: String?
)
