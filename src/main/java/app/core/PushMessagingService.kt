package app.core

import app.config.ContextConfigController
import app.injection4.AndroidInjection
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject

/**
 * Receives this device's Firebase token and the pushes sent to it.
 */
class PushMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryStore: CountryStore

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * Keeps the token where PushNotifications reads it, and subscribes it once the app has its config.
     */
    override fun onNewToken(token: String) {
        getSharedPreferences("firebase_token_prefs", MODE_PRIVATE).edit().putString("firebase_token", token).apply()
        contextConfigController.getContextConfig()?.let { PushNotifications.subscribeIfExpired(this, it, countryStore) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification ?: return
        NotificationHelper.showNotification(this, notification.title, notification.body, notification.link?.toString(), notification.channelId)
    }
}
