/*
 * Checks that tapping a parcel notification, which starts the launcher activity with a type and
 * order id, routes through home to the order's delivery page. The launcher builds the page URL
 * from the order id, passes it to home as startURL, and home opens a further screen carrying it as
 * WEB_URL.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import org.junit.Test;

public class NotificationRouterTest extends ShopAppTest {
    @Test
    public void parcelNotificationOpensHomeAndTheOrderPage() {
        startAtHome();
        // a tapped parcel notification starts the launcher with the message's data
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("type", "parcelNotification").putExtra("orderId", "30051234");
        // The launcher activity is expected to hand off to HomeActivity rather than show the page
        // itself.
        Activity splash = launch(launcher);
        Intent[] home = new Intent[1];
        // The launcher starts home asynchronously, so the test polls until an activity was
        // started.
        waitFor(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        String orderPage = server.baseUrl() + "account/orders/delivery/30051234";
        // Order 30051234 becomes baseUrl + account/orders/delivery/30051234.
        assertEquals(orderPage, home[0].getStringExtra("startURL"));
        // Home starts an intermediate activity first; the second started activity carries the page
        // URL.
        assertEquals(orderPage, next(next(launch(home[0]))).getIntent().getStringExtra("WEB_URL"));
    }
}
