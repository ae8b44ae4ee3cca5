/*
 * Turns broadcasts about notification blocking into analytics actions. onReceive maps the blocked
 * flag in the extras to "off" or "on". With no channel id it sends a global action. For the three
 * channel ids it knows, it sends a promo, order or payment action. Any other channel id sends
 * nothing.
 */
package de.belvevel.lib.util

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.adobe.marketing.mobile.MobileCore

class PushNotificationStateChangeReceiver : BroadcastReceiver() {

    private val trackingPrefix: String = "app.notification_settings.click"

    override fun onReceive(context: Context?, intent: Intent?) {
        val bundle: Bundle? = intent?.getExtras()
        // With no extras at all, blockedState is null and there is also no channel id, so the
        // action sent ends in "global_null".
        val blockedState : String? = if (bundle == null) {
            null
        } else if (bundle.getBoolean(NotificationManager.EXTRA_BLOCKED_STATE)) {
            "off"
        } else {
            "on"
        }
        // The channel id is read as Any and compared through toString(), so a non-string value is
        // matched by its text form.
        val extraKey : Any? = intent?.getExtras()?.get(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID)
        if (extraKey == null) {
            val action : String = "${trackingPrefix}: global_$blockedState"
            val data : Map<String, String>? = null
            MobileCore.trackAction(action, data)
        } else {
            val channelId : Any? = intent?.getExtras()?.get(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID)
            if (channelId != null) {
                if (channelId.toString() == "marketing-notification-channel") {
                    val action : String = "${trackingPrefix}: promo_$blockedState"
                    val data : Map<String, String>? = null
                    MobileCore.trackAction(action, data)
                } else if (channelId.toString() == "parcel-notification") {
                    val action : String = "${trackingPrefix}: order_$blockedState"
                    val data : Map<String, String>? = null
                    MobileCore.trackAction(action, data)
                } else if (channelId.toString() == "payment-reminder") {
                    val action : String = "${trackingPrefix}: payment_$blockedState"
                    val data : Map<String, String>? = null
                    MobileCore.trackAction(action, data)
                }
            }
        }
    }
}
