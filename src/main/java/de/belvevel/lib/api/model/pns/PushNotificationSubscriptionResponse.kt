/*
 * Holds one push subscription's customer email, topics string, device token, locale, platform and
 * site number.
 */
package de.belvevel.lib.api.model.pns

data class PushNotificationSubscriptionResponse(
        val customerEmail: String,
        val topics: String,
        val deviceToken: String,
        val locale: String,
        val platform: String,
        val siteId: Int
)
