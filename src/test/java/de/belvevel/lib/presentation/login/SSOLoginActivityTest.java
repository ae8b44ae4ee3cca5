/*
 * Robolectric tests drive the SSO login screen from the home screen against the local shop server.
 * The login is opened through the home screen's nav button, and the sign-in page it loads is read
 * from its WebView. A customer's sign-in is done outside the WebView by posting the form with
 * OkHttp and reading the redirect's Location header. Those URLs are then handed to the login's
 * WebViewClient as the WebView would hand them. The tests check a successful login, state and
 * relaunch rules for registration and checkout, and the retry dialog when the code exchange fails.
 */
package de.belvevel.lib.presentation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import app.ShopAppTest;
import app.core.PushMessagingService;
import app.core.PushNotifications;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import shopserver.ShopServer;

public class SSOLoginActivityTest extends ShopAppTest {
    private HomeActivity tapLogin(HomeActivity home) {
        // The button must exist and be shown before the click; findViewById would give null and
        // the click would throw or do nothing.
        waitFor(() -> home.findViewById(R.id.navButton) != null && home.findViewById(R.id.navButton).isShown());
        home.findViewById(R.id.navButton).performClick();
        return home;
    }

    private SSOLoginActivity openLogin(HomeActivity home) {
        // The cast fails with a ClassCastException if the nav button started anything other than
        // the login.
        return (SSOLoginActivity) next(tapLogin(home));
    }

    private static String page(Activity login) {
        // Robolectric's shadow keeps the URL last given to loadUrl, so this is the sign-in page
        // the login chose, with its query parameters.
        return shadowOf((WebView) login.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The sign-in page's redirect for the shop's customer, as signIn(login) gets it, not yet handed on. */
    private static String signInRedirect(String page) throws Exception {
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("username", "jane.doe@example.com")
                .add("password", "Secret123!").build();
        // Redirects are not followed, so the 3xx answer itself comes back and its Location is the
        // app's callback URL with the code, not the page it leads to; try-with-resources closes
        // the response.
        try (okhttp3.Response answer = new okhttp3.OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new okhttp3.Request.Builder().url(page).post(form).build()).execute()) {
            return answer.header("Location");
        }
    }

    private static boolean redirect(Activity login, String url) {
        WebView web = login.findViewById(R.id.webview);
        // True means the login's client took the URL over itself; false lets the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void loginFromHomeStoresTokenSubscribesPushAndReturnsOk() throws Exception {
        // Firebase hands this device's token over before the app has its config: it waits for the login
        Robolectric.setupService(PushMessagingService.class).onNewToken("device-1");
        HomeActivity home = startAtHome();
        SSOLoginActivity login = openLogin(home);
        signIn(login);

        // The login reports success to the home screen that started it for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.sessionController.isLoggedIn());
        // The flag is kept in the default shared preferences, so it outlives this screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("WAS_LOGGED_IN_ONCE", false));
        // Subscribing comes after the login, so the test waits for the subscription to count as
        // current rather than checking once.
        waitFor(() -> !PushNotifications.isSubscriptionExpired(app));
    }

    @Test
    public void pageHasFreshStateWrongStateIsIgnoredSignupAndCheckoutLoginRelaunchLogin() throws Exception {
        SSOLoginActivity login = openLogin(startAtHome());
        String page = page(login);
        // The page must be the OpenID Connect authorization endpoint of the customers realm on the
        // test server.
        assertTrue(page.startsWith(server.baseUrl() + "auth/realms/customers/protocol/openid-connect/auth?"));
        String state = Uri.parse(page).getQueryParameter("state");

        // The redirect is otherwise genuine; only its state differs from the one this page was
        // opened with.
        assertFalse(redirect(login, signInRedirect(page).replace(state, "other-state")));
        // The condition holds at once, so this call only gives whatever waitFor does while waiting
        // one pass before the checks that nothing happened.
        waitFor(() -> true);
        assertFalse(login.isFinishing());
        assertNull(login.sessionController.getStoredTokenResponse());

        // A registration link does not load in place: the login finishes and starts a fresh login.
        redirect(login, server.baseUrl() + "register");
        assertTrue(login.isFinishing());
        Intent again = shadowOf(login).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("LOGIN_PAGE_REGISTRATION_ENABLED", false));
        assertEquals("forgotpassword", again.getStringExtra("login_sub_state"));
        // Robolectric does not start the intent by itself, so the test launches it.
        SSOLoginActivity signup = launch(again);
        String checkoutPage = page(signup);
        assertTrue(checkoutPage.endsWith("&layout=checkout"));
        // Each launch builds its own state, so a state from the first page must not carry over.
        assertNotEquals(state, Uri.parse(checkoutPage).getQueryParameter("state"));

        // the shop's login page on the way to checkout relaunches the login for checkout
        redirect(signup, server.baseUrl() + "login?target=%2Fcheckout%2Fcart");
        again = shadowOf(signup).getNextStartedActivity();
        assertEquals("checkout", again.getStringExtra("login_sub_state"));
        // The checkout relaunch comes without registration, unlike the one from the register link.
        assertFalse(again.getBooleanExtra("LOGIN_PAGE_REGISTRATION_ENABLED", true));
    }

    @Test
    public void aSignInCodeTheShopRefusesShowsRetryDialog() throws Exception {
        SSOLoginActivity login = openLogin(startAtHome());
        String redirect = signInRedirect(page(login));
        // the code was exchanged before, as when the page is reloaded, so the shop refuses it
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("client_id", "mobile-app")
                .add("redirect_uri", server.baseUrl() + "sso-callback").add("grant_type", "authorization_code")
                .add("code", redirect.substring(redirect.indexOf("code=") + 5).split("&")[0]).build();
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "auth/realms/customers/protocol/openid-connect/token").post(form).build()).execute().close();
        // The app now tries to exchange a code the server has already used.
        redirect(login, redirect);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tokenErrorShowsRetryDialog() throws Exception {
        SSOLoginActivity login = openLogin(startAtHome());
        String redirect = signInRedirect(page(login));
        // With the server down, the app's token request fails.
        server.stop();
        try {
            redirect(login, redirect);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarting in finally leaves a server for the later steps and tests even when the
            // wait fails.
            server = ShopServer.start();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_server_error_headline), shadowOf(dialog).getTitle());
        // The negative button carries the retry label.
        assertEquals(login.getString(R.string.button_retry), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(login::isFinishing);
        // the new login hands its result on to the caller of this one
        assertTrue((shadowOf(login).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // peek leaves the intent queued, so getNextStartedActivity here reads the same one.
        assertEquals(SSOLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
