/*
 * Checks when SessionManager treats a user as logged in. login() signs in through the
 * single-sign-on screen opened from home's nav button, returns its result to home and takes the
 * SessionManager from the login activity. Losing the sign-in cookie makes isLoggedIn false and
 * erases the stored token. A refresh token revoked on the server ends the session and sends the
 * account page to login.
 */
package auth.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.profile.ProfileActivity;
import de.bitiba.R;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;

public class SessionManagerTest extends ShopAppTest {
    private SessionManager login(HomeActivity home) throws Exception {
        // The nav button appears only after home has loaded, so it is polled for.
        waitFor(() -> home.findViewById(R.id.navButton) != null && home.findViewById(R.id.navButton).isShown());
        home.findViewById(R.id.navButton).performClick();
        SSOLoginActivity login = (SSOLoginActivity) next(home);
        signIn(login);
        // Home must get the login screen's result for the session to be set up.
        returnResult(home, login);
        SessionManager session = login.sessionController;
        assertTrue(session.isLoggedIn());
        return session;
    }

    @Test
    public void loggedInNeedsTheSignInCookieElseTheTokenIsErased() throws Exception {
        SessionManager session = login(startAtHome());
        // Clears every WebView cookie, including the sign-in cookie; the null callback means no
        // completion is awaited.
        CookieManager.getInstance().removeAllCookies(null);
        assertFalse(session.isLoggedIn());
        // isLoggedIn has a side effect: with the cookie gone it also clears the stored token.
        assertNull(session.getStoredTokenResponse());
    }

    @Test
    public void refreshRefusedEndsTheSessionAndRoutesToLogin() throws Exception {
        HomeActivity home = startAtHome();
        SessionManager session = login(home);
        home.onMenuItemSelected(R.string.menu_item_account); // the side menu's "My account" row
        ProfileActivity account = (ProfileActivity) next(home);
        // the sign-in session ends on the server (signed out elsewhere)
        String refresh = session.getStoredTokenResponse().getRefreshToken();
        // Revokes the refresh token at the server's OpenID Connect logout endpoint, so the app's
        // next refresh with it is refused.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "auth/realms/customers/protocol/openid-connect/logout")
                .post(new FormBody.Builder().add("refresh_token", refresh).build()).build()).execute().close();

        WebView web = account.findViewById(R.id.zapp_webview);
        // The account page's login link is not overridden; the app starts its login screen
        // instead.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "login"));
        assertEquals(SSOLoginActivity.class, next(account).getClass());
        // The refused refresh erases the stored token.
        assertNull(session.getStoredTokenResponse());
    }
}
