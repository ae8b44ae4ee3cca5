/*
 * Creates and deletes the app's notification channels and builds and posts notifications on them.
 * A NotificationHelper instance handles channels on Android O and later and does nothing on older
 * versions. The static companion helpers build a notification per channel, open the system
 * settings, and post notifications that launch DeepLinkingActivity when tapped. Channel IDs are
 * plain strings repeated in channel creation, the builders and showNotification, so they must
 * match exactly.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import de.bitiba.R
import de.belvevel.lib.ui.DeepLinkingActivity

class NotificationHelper(baseContext: Context) : ContextWrapper(baseContext) {
    private var notificationManager: NotificationManager? = null
    /**
     * Fetches the system NotificationManager on first use and caches it, so later calls reuse the
     * same instance.
     */
    private fun getNotificationManager(): NotificationManager = notificationManager ?: (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also { notificationManager = it }

    fun deleteAllChannels() {
        // Channels exist only from Android O (API 26); below that, every channel method here
        // returns without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Deletes every channel this app has registered, including those made by createChannels
        // and createMarketingChannel.
        for (channel in getNotificationManager().notificationChannels) {
            getNotificationManager().deleteNotificationChannel(channel.id)
        }
    }

    fun createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        //PAYMENT
        val channel = NotificationChannel("payment-reminder", baseContext.getString(R.string.notification_type_payment_reminder), NotificationManager.IMPORTANCE_DEFAULT)
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.lightColor = Color.GREEN
        // Private visibility shows the notification on a secure lock screen but hides its content.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // Registering an ID that already exists creates no duplicate; the system only updates its
        // name and description and keeps the user's settings.
        getNotificationManager().createNotificationChannel(channel)

        //PARCEL
        val channelParcelNotification = NotificationChannel("parcel-notification", baseContext.getString(R.string.push_notification_channel_name_parcel_notification), NotificationManager.IMPORTANCE_DEFAULT)
        channelParcelNotification.description = baseContext.getString(R.string.push_notification_channel_description_parcel_notification)
        channelParcelNotification.enableLights(true)
        channelParcelNotification.enableVibration(true)
        channelParcelNotification.lightColor = Color.GREEN
        channelParcelNotification.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        getNotificationManager().createNotificationChannel(channelParcelNotification)
    }

    fun createMarketingChannel(enabled: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // When enabled is true the channel gets IMPORTANCE_DEFAULT; when false it gets
        // IMPORTANCE_NONE, which blocks it. An existing channel keeps its importance when
        // re-created, so the flag only takes effect while this ID is not yet registered, for
        // example after deleteAllChannels.
        val channel = NotificationChannel("marketing-notification-channel", baseContext.getString(R.string.notification_type_marketing), if (enabled) NotificationManager.IMPORTANCE_DEFAULT else NotificationManager.IMPORTANCE_NONE)
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.lightColor = Color.GRAY
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        getNotificationManager().createNotificationChannel(channel)
    }

    /**
     * Each id becomes the notification ID in showNotification, so a new post with the same id
     * replaces the one on screen.
     */
    enum class NotificationType(val id: Int) {
        PARCEL_RECEIVED(0),
        MARKETING(1),
        ORDER_STATUS(2)
    }

    companion object {
        /**
         * BigTextStyle shows the full body when the notification is expanded, and auto-cancel
         * removes it on tap. The priority applies on pre-O devices, which have no channel
         * importance. The caller still sets the content intent and posts it.
         */
        fun buildNotification(context: Context, title: String?, body: String?, channelId: String): NotificationCompat.Builder {
            return NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setColor(ContextCompat.getColor(context, R.color.app_primary_medium))
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
        }

        fun buildMarketingNotification(context: Context, title: String?, body: String?): NotificationCompat.Builder {
            return buildNotification(context, title, body, "marketing-notification-channel")
        }

        fun buildPaymentNotification(context: Context, title: String?, body: String?): NotificationCompat.Builder {
            return buildNotification(context, title, body, "payment-reminder")
        }

        fun buildParcelNotification(context: Context, title: String?, body: String?): NotificationCompat.Builder {
            return buildNotification(context, title, body, "parcel-notification")
        }

        /**
         * Opens this app's notification settings screen on Android O and later. Older versions
         * lack that screen, so there it opens the app details page addressed by a package: URI.
         */
        @JvmStatic
        fun openSettings(context: Context) {
            val intent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun showNotification(ctx: Context, title: String?, body: String?, targetUrl: String?, notificationType: String?) {
            // Null or any string other than the two channel IDs falls back to the parcel channel;
            // for example "marketing-notification-channel" picks the marketing builder.
            val builder = if (notificationType == "payment-reminder") buildPaymentNotification(ctx, title, body) else if (notificationType == "marketing-notification-channel") buildMarketingNotification(ctx, title, body) else buildParcelNotification(ctx, title, body)
            val intent = Intent(ctx, DeepLinkingActivity::class.java)
            // A null targetUrl leaves the intent without data, so DeepLinkingActivity starts
            // without a link.
            intent.data = targetUrl?.let { Uri.parse(it) }
            val stackBuilder = TaskStackBuilder.create(ctx)
            stackBuilder.addNextIntent(intent)
            // FLAG_UPDATE_CURRENT updates a matching existing PendingIntent instead of adding one.
            // FLAG_IMMUTABLE stops the receiver from altering the intent and is required when
            // targeting Android 12 or later.
            val pending = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(pending)
            val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Payment reminders post under ORDER_STATUS's id 2, marketing under 1 and all else
            // under 0, so only one notification per category is visible.
            if (notificationType == "payment-reminder") {
                notificationManager.notify(NotificationType.ORDER_STATUS.id, builder.build())
            } else if (notificationType == "marketing-notification-channel") {
                notificationManager.notify(NotificationType.MARKETING.id, builder.build())
            } else {
                notificationManager.notify(NotificationType.PARCEL_RECEIVED.id, builder.build())
            }
        }
    }
}
