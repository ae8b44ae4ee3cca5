/*
 * Robolectric tests of the home activity. They cover its three tabs and which container each
 * shows, the toolbar's search bar, and the cart icon with its badge. They also cover the side menu
 * after login and logout, activity results, a notification-settings link, and the
 * feature-introduction sheet. Each test opens home through openHome, which waits until the tab
 * layout has tabs. It then acts on views and checks visibility, the next started Intent, shown
 * dialogs, and the last state or action MobileCore tracked. The private helpers at the end walk
 * the view tree to find a TextView by its text, a menu row, or the drawer's panel.
 */
package de.belvevel.lib.presentation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.ShopAppTest;
import app.cart.CartApi;
import account.UserSession;
import android.net.Uri;
import android.provider.Settings;
import app.core.IntentFactory;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivityTest extends ShopAppTest {

    @Test
    public void opensWithTabsShowsOnlyTheChosenTabAndKeepsItAfterRecreation() {
        HomeActivity home = openHome();
        TabLayout tabs = tabs(home);
        // Tab order matters below: index 1 is Categories and index 2 is My pet.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Categories", tabs.getTabAt(1).getText().toString());
        assertEquals("My pet", tabs.getTabAt(2).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_toolbar).getVisibility());
        assertNotNull(find(home.getWindow().getDecorView(), DrawerLayout.class));

        tabs.getTabAt(1).view.performClick();
        // Selecting a tab shows only its container; the other two become GONE, not INVISIBLE.
        assertEquals(View.GONE, home.findViewById(R.id.native_home_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.category_fragment_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.petProfile_fragment_container).getVisibility());
        // A tab change is tracked as a state named app.home with the tab in app.tab, not as an
        // action.
        MobileCore.Hit state = last(MobileCore.trackedStates());
        assertEquals("app.home", state.name);
        assertEquals("categories", state.data.get("app.tab"));

        // Builds a second activity from the same Intent so that recreation can be checked on it
        // alone.
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        waitFor(() -> tabs(again.get()).getTabCount() > 0);
        tabs(again.get()).getTabAt(2).view.performClick();
        // recreate destroys and rebuilds the activity; the selected position 2 and its visible
        // container survive, instead of returning to tab 0.
        again.recreate();
        waitFor(() -> tabs(again.get()).getTabCount() > 0);
        assertEquals(2, tabs(again.get()).getSelectedTabPosition());
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.petProfile_fragment_container).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.native_home_fragment_container).getVisibility());
    }

    @Test
    public void searchBarOpensSearchHomeAndCartIconOpensTheCartWhoseCountTheBadgeShows() {
        HomeActivity home = openHome();
        home.findViewById(R.id.tv_tool_bar_app_name).performClick();
        // The search bar is the toolbar's app-name view; clicking it starts search home and tracks
        // app.click: search_bar.
        assertEquals(SearchHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("app.click: search_bar", last(MobileCore.trackedActions()).name);

        home.findViewById(R.id.home_action_cart).performClick();
        assertEquals(CartOverviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // two articles land in the shop cart (as from a product page); back on home the badge shows them
        boolean[] added = new boolean[1];
        // The call goes against the mock server, and the first argument 2 matches the badge text
        // expected below. onFailure does nothing, so a failed call leaves the flag false and the
        // wait never succeeds.
        new CartApi(1, home).addToCart(2, 10011, false, new Callback<de.belvevel.lib.api.model.cart.CartModel>() {
            @Override
            public void onResponse(Call<de.belvevel.lib.api.model.cart.CartModel> call, Response<de.belvevel.lib.api.model.cart.CartModel> response) {
                added[0] = response.isSuccessful();
            }

            @Override
            public void onFailure(Call<de.belvevel.lib.api.model.cart.CartModel> call, Throwable t) {
            }
        });
        waitFor(() -> added[0]);
        // Pause then resume, and the badge is expected to show 2 and be visible; it is polled
        // because the count arrives asynchronously.
        resume(home);
        TextView badge = home.findViewById(R.id.badge_view);
        waitFor(() -> "2".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void loggedInHomeShowsBonusPointsAndSavedProductsInTheMenuOnResume() throws Exception {
        HomeActivity home = openHome();
        logIn(home, R.id.navButton);
        // After login the side menu shows the account's e-mail address, which marks the logged-in
        // menu as built.
        waitFor(() -> textShown(menu(home), "jane.doe@example.com"));
        // two products saved on another device
        assertEquals(200, send("PUT", "v1/settings/sites/1/shop/savedProductsList", "{\"value\":[1001,1002]}"));
        resume(home);
        // row joins every TextView of one menu row, so the value 1250 or the count 2 is found
        // beside its label.
        waitFor(() -> row(menu(home), "Bonus points").contains("1250") && row(menu(home), "Saved products").contains("2"));
    }

    @Test
    public void logoutThroughTheWebPageEndsTheSessionAndResetsHome() {
        HomeActivity home = openHome();
        logIn(home, R.id.navButton);
        View menu = menu(home);
        waitFor(() -> textShown(menu, "Log out"));
        click(menu, "Log out");
        // The logout runs in a hidden WebView inside home; find returns the WebView within that
        // container.
        WebView web = find(home.findViewById(R.id.hidden_web_logout_web_view), WebView.class);
        String logoutPage = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "logout", logoutPage);

        // the web page fails once: the server-error dialog
        shadowOf(web).getWebViewClient().onPageStarted(web, logoutPage, null);
        // Simulates a failed main-frame load after the page started; this path shows the
        // server-error alert dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(logoutPage), new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(home.getString(R.string.dialog_server_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the shop's logout page redirects home
        shadowOf(web).getWebViewClient().onPageStarted(web, logoutPage, null);
        // Finishing on the server's base URL stands for the redirect. It ends the session, the
        // menu shows Not logged in, and the feedback banner becomes visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());
        waitFor(() -> textShown(menu(home), "Not logged in"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ui_feedback_banner).getVisibility());
    }

    @Test
    public void activityResultsRefreshOrRestartHomeAndANotificationSettingsLinkOpensThem() {
        HomeActivity home = openHome();
        View shown = home.findViewById(R.id.native_home_fragment_container);
        View content = ((android.view.ViewGroup) shown).getChildAt(0);
        // Request code 1357 with RESULT_OK replaces the home container's first child; the check
        // compares identity with the view taken before.
        shadowOf(home).callOnActivityResult(1357, Activity.RESULT_OK, null);
        waitFor(() -> ((android.view.ViewGroup) shown).getChildAt(0) != content);
        // Request code 333 with RESULT_CANCELED instead starts a new HomeActivity and finishes
        // this one.
        shadowOf(home).callOnActivityResult(333, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // The home Intent carries a links URL whose link parameter is the encoded
        // notification-settings URL; the linked home then starts the system's app notification
        // settings.
        Intent link = IntentFactory.INSTANCE.createHomeIntent(app, null)
                .setData(Uri.parse(server.baseUrl() + "links?link=" + Uri.encode(server.baseUrl() + "app/notificationSettings")));
        HomeActivity linked = launch(link);
        Intent[] settings = new Intent[1];
        // The assignment inside the lambda keeps the first non-null Intent, since each
        // getNextStartedActivity call consumes one.
        waitFor(() -> (settings[0] = shadowOf(linked).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings[0].getAction());
    }

    @Test
    public void theFeatureIntroductionShowsItsPagesInASheetOnce() {
        // the sheet that startAtHome closed
        HomeActivity home = openHome();
        // The latest dialog is the sheet that startAtHome closed: it holds two pages and is not
        // showing.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView pages = sheet.findViewById(R.id.rv_feature_introduction);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals("Schnellere Suche", text(pages.getChildAt(0), R.id.tx_feature_title));
        assertFalse(sheet.isShowing());

        // Opening home again from the menu must not create another sheet, so the latest dialog
        // stays the same instance.
        home.onMenuItemSelected(R.string.menu_item_home);
        HomeActivity again = (HomeActivity) next(home);
        waitFor(() -> tabs(again).getTabCount() > 0);
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- helpers
    private HomeActivity openHome() {
        HomeActivity home = startAtHome();
        waitFor(() -> tabs(home).getTabCount() > 0);
        return home;
    }

    private static TabLayout tabs(Activity home) {
        return home.findViewById(R.id.home_tab_layout);
    }

    /**
     * Throws when nothing was tracked, since get(-1) is out of range.
     */
    private static MobileCore.Hit last(List<MobileCore.Hit> hits) {
        return hits.get(hits.size() - 1);
    }

    /**
     * Clicks the given button, then runs the shared login flow on the screen it opened.
     */
    private void logIn(HomeActivity home, int loginButton) {
        home.findViewById(loginButton).performClick();
        logIn(home);
    }

    /**
     * Pause before resume, the order the platform uses when an activity returns to the front; the
     * tests rely on this resume to refresh the badge and the menu.
     */
    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** The side menu's panel. */
    private static View menu(Activity home) {
        // A DrawerLayout holds the main content first and its drawers after it, so the last child
        // is taken as the menu panel.
        DrawerLayout drawer = find(home.getWindow().getDecorView(), DrawerLayout.class);
        return drawer.getChildAt(drawer.getChildCount() - 1);
    }

    /**
     * Depth-first search, in child order, for the first TextView whose whole text equals the given
     * one. It returns null when nothing matches, so a partial text is never found.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean textShown(View root, String text) {
        return text(root, text) != null;
    }

    /** The texts of the menu row that holds the text. */
    private static String row(View menu, String text) {
        // Throws a NullPointerException when no TextView holds the text. The row is the label's
        // direct parent, so a label with value 1250 gives Bonus points|1250|.
        TextView name = text(menu, text);
        android.view.ViewGroup row = (android.view.ViewGroup) name.getParent();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                texts.append(((TextView) row.getChildAt(i)).getText()).append('|');
            }
        }
        return texts.toString();
    }

    /**
     * The click goes to the label's parent row, not to the label itself.
     */
    private static void click(View menu, String text) {
        ((View) text(menu, text).getParent()).performClick();
    }

    /**
     * A minimal main-frame GET request for the URL with no headers and no gesture, passed to
     * onReceivedError.
     */
    private static android.webkit.WebResourceRequest request(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }
}
