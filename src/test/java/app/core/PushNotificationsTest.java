/*
 * Follows this device's push subscription through login and logout. A token handed over before the
 * app is configured is held until login subscribes the device, and the logout page finishing marks
 * the subscription expired.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotificationsTest extends ShopAppTest {
    @Test
    public void loginSubscribesAndLogoutUnsubscribesThisDevice() {
        // Firebase hands this device's token over before the app has its config: it waits for the login
        Robolectric.setupService(PushMessagingService.class).onNewToken("device-1");
        HomeActivity home = startAtHome();
        waitFor(() -> home.findViewById(R.id.navButton) != null && home.findViewById(R.id.navButton).isShown());
        home.findViewById(R.id.navButton).performClick();
        logIn(home);
        // Login triggers the pending subscription asynchronously, so the test waits until it stops
        // being expired.
        waitFor(() -> !PushNotifications.isSubscriptionExpired(app));

        clickText(home, home.getString(R.string.menu_item_logout));
        WebView logout = home.findViewById(R.id.hidden_web_logout_web_view).findViewById(R.id.zapp_webview);
        // Logout loads the shop's logout URL in a hidden web view rather than on screen.
        assertEquals(server.baseUrl() + "logout", shadowOf(logout).getLastLoadedUrl());
        // the shop's logout page ends on its home page
        shadowOf(logout).getWebViewClient().onPageFinished(logout, server.baseUrl());
        // Unsubscribing starts only once that page reports finished, and it completes
        // asynchronously.
        waitFor(() -> PushNotifications.isSubscriptionExpired(app));
        // After logout the subscription is expired yet its time is still stored, so the two checks
        // mean different things.
        assertTrue(PushNotifications.hasSubscriptionTime(app));
    }
}
