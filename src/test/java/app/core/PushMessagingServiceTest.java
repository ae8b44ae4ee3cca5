/*
 * Checks that the Firebase messaging service registered in the manifest is this app's
 * PushMessagingService, that a new token leads to a push subscription, and that incoming
 * notification messages are posted under per-type notification ids on the channel each message
 * names. Messages are built as bundles by push() and fed straight to onMessageReceived on a
 * Robolectric-started service. The posted notifications are then read back from the shadow
 * NotificationManager. A tap is followed through the deep-linking activity to the page that opens
 * with the message's link.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import app.ShopAppTest;
import com.google.firebase.messaging.RemoteMessage;
import de.belvevel.lib.ui.DeepLinkingActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushMessagingServiceTest extends ShopAppTest {
    /** A notification message as Firebase hands it to the app. */
    private static RemoteMessage push(String title, String body, String link, String channel) {
        // Fills the bundle under the notification keys RemoteMessage reads its title, body, link
        // and channel from; link may be null, as the second test passes.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        message.putString("gcm.n.link", link);
        message.putString("gcm.n.android_channel_id", channel);
        return new RemoteMessage(message);
    }

    @Test
    public void tokenSubscribesAndPushShowsOnTheChannelOfItsTypeAndTapOpensItsPage() {
        startAtHome();
        // Resolves the messaging action only within this app's package, so the assertion fails if
        // the manifest routes it to a different service; if nothing resolves, the chained
        // serviceInfo access throws instead.
        assertEquals(PushMessagingService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        PushMessagingService messaging = Robolectric.setupService(PushMessagingService.class);
        messaging.onNewToken("device-1");
        // The subscription after onNewToken does not finish synchronously, so the test polls until
        // it is no longer expired before reading the stored token.
        waitFor(() -> !PushNotifications.isSubscriptionExpired(app));
        assertEquals("device-1", PushNotifications.getFirebaseToken(app));

        String parcelLink = server.baseUrl() + "account/orders/delivery/30051234";
        // The three channels land on three different NotificationType ids (PARCEL_RECEIVED,
        // ORDER_STATUS, MARKETING), so none of the three notifications replaces another in the
        // shadow manager.
        messaging.onMessageReceived(push("Your parcel", "It is on its way", parcelLink, "parcel-notification"));
        messaging.onMessageReceived(push("Payment", "Please pay", server.baseUrl() + "account", "payment-reminder"));
        messaging.onMessageReceived(push("Deals", "New deals", server.baseUrl(), "marketing-notification-channel"));

        // The channel must exist on the system manager after the push, so a notification posted on
        // it would not be dropped for an unknown channel.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("parcel-notification"));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification parcel = notifications.getNotification(NotificationHelper.NotificationType.PARCEL_RECEIVED.getId());
        assertEquals("parcel-notification", parcel.getChannelId());
        assertEquals("Your parcel", shadowOf(parcel).getContentTitle().toString());
        assertEquals("payment-reminder", notifications.getNotification(NotificationHelper.NotificationType.ORDER_STATUS.getId()).getChannelId());
        assertEquals("marketing-notification-channel", notifications.getNotification(NotificationHelper.NotificationType.MARKETING.getId()).getChannelId());

        // A PendingIntent made from several intents starts them as a stack with the last on top,
        // so the last saved intent is the one the user sees.
        Intent[] tap = shadowOf(parcel.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(DeepLinkingActivity.class.getName(), open.getComponent().getClassName());
        // Launching the tap intent and taking the activity it starts shows the deep-linking
        // activity passing the message's link on unchanged as WEB_URL.
        assertEquals(parcelLink, next(launch(open)).getIntent().getStringExtra("WEB_URL"));
    }

    @Test
    public void pushWithoutALinkIsStillShown() {
        PushMessagingService messaging = Robolectric.setupService(PushMessagingService.class);
        // A null link must not stop the notification from being built; only its title is checked.
        messaging.onMessageReceived(push("Deals", "New deals", null, "marketing-notification-channel"));
        Notification deals = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHelper.NotificationType.MARKETING.getId());
        assertEquals("Deals", shadowOf(deals).getContentTitle().toString());
    }
}
