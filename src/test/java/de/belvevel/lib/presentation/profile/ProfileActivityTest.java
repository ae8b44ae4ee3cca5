package de.belvevel.lib.presentation.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;

public class ProfileActivityTest extends ShopAppTest {
    @Test
    public void accountMenuOpensAccountPageAndItsLoginLinkTheNativeLogin() {
        HomeActivity home = startAtHome();
        home.onMenuItemSelected(R.string.menu_item_account); // the side menu's "My account" row
        ProfileActivity account = (ProfileActivity) next(home);
        WebView web = account.findViewById(R.id.zapp_webview);
        assertEquals(server.baseUrl() + "account", shadowOf(web).getLastLoadedUrl());

        // logged out, the shop sends the account page to its login page: the app logs in natively, then goes on there
        String loginPage = server.baseUrl() + "login?target=%2Faccount";
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, loginPage));
        logIn(account);
        assertEquals(loginPage, shadowOf(web).getLastLoadedUrl());
    }
}
