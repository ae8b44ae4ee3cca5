package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import app.ShopAppTest;
import de.belvevel.lib.ui.DeepLinkingActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationHelperTest extends ShopAppTest {
    @Test
    public void notificationGoesToTheChannelOfItsTypeAndTapOpensItsLink() {
        startAtHome();
        String parcelLink = server.baseUrl() + "account/orders/delivery/30051234";
        // as the push message handler shows them
        NotificationHelper.showNotification(app, "Your parcel", "It is on its way", parcelLink, "parcel-notification");
        NotificationHelper.showNotification(app, "Payment", "Please pay", server.baseUrl() + "account", "payment-reminder");
        NotificationHelper.showNotification(app, "Deals", "New deals", server.baseUrl(), "marketing-notification-channel");

        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("parcel-notification"));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification parcel = notifications.getNotification(NotificationHelper.NotificationType.PARCEL_RECEIVED.getId());
        assertEquals("parcel-notification", parcel.getChannelId());
        assertEquals("Your parcel", shadowOf(parcel).getContentTitle().toString());
        assertEquals("payment-reminder", notifications.getNotification(NotificationHelper.NotificationType.ORDER_STATUS.getId()).getChannelId());
        assertEquals("marketing-notification-channel", notifications.getNotification(NotificationHelper.NotificationType.MARKETING.getId()).getChannelId());

        Intent[] tap = shadowOf(parcel.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(DeepLinkingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(parcelLink, open.getDataString());
        assertNotNull(next(launch(open)));
    }
}
