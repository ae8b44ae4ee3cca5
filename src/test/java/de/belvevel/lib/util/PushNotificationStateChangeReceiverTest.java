/*
 * Checks that a blocked-state broadcast for the marketing notification channel ends in a tracked
 * analytics action. The test sends the system's intent to the app's own package and runs the main
 * looper so the broadcast is delivered, then reads the newest hit that MobileCore keeps in memory.
 */
package de.belvevel.lib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import app.ShopAppTest;
import com.adobe.marketing.mobile.MobileCore;
import org.junit.Test;

public class PushNotificationStateChangeReceiverTest extends ShopAppTest {
    @Test
    public void tracksChannelSwitchedOff() {
        // what the system sends when the user switches the promotions channel off in the app's settings
        app.sendBroadcast(new Intent(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
                .setPackage(app.getPackageName())
                .putExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID, "marketing-notification-channel")
                .putExtra(NotificationManager.EXTRA_BLOCKED_STATE, true));
        // Robolectric delivers the broadcast on the main looper, so without idling it the
        // assertion would run before any receiver does.
        shadowOf(Looper.getMainLooper()).idle();
        // If no action was tracked, get(-1) throws instead of failing the assertion.
        assertEquals("app.notification_settings.click: promo_off",
                MobileCore.trackedActions().get(MobileCore.trackedActions().size() - 1).name);
    }
}
