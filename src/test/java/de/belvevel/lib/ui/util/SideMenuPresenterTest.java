/*
 * Tests the home side menu. It finds the menu panel in the drawer, looks up entries by their
 * visible text, taps them and checks the screen and web URL each one starts. It also checks which
 * entries show for a logged-out user, the "new" badge on the newsletter entry, the share action,
 * the social links, and that the home entry finishes the current home. The helpers search the view
 * tree depth first; a row is the clickable parent of the text view that shows the entry.
 */
package de.belvevel.lib.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import app.ShopAppTest;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;

public class SideMenuPresenterTest extends ShopAppTest {

    @Test
    public void menuShowsWhatConfigAndFlagsAllowAndEachItemGoesWhereHomeSends() {
        HomeActivity home = startAtHome();
        // Waits for the home tabs, so home has finished loading before the menu is read.
        waitFor(() -> ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabCount() > 0);
        View menu = menu(home);
        assertNotNull(text(menu, "Not logged in", false));
        assertNotNull(text(menu, "Bitiba v. 14.4.0", false));
        assertNotNull(text(menu, "Services", false));
        // Logged out, there is no log-out row, and the in-app feedback row is not shown either.
        assertEquals(null, text(menu, "Log out", true));
        assertEquals(null, text(menu, "In-app feedback", true));
        // "new" badges on items not opened yet
        assertEquals(R.drawable.ic_news_letter_with_badge, icon(menu, "Newsletter"));

        String web = server.baseUrl();
        assertGoes(home, "Shopping categories", "LevelTwoActivity", null);
        // Each entry tap is tracked; the newest hit names the entry.
        assertEquals("app.burgermenu.click: shopping_categories", last(MobileCore.trackedActions()).name);
        assertGoes(home, "Saved products", "WishListActivity", null);
        assertGoes(home, "Vet search", "TelvoVikActivity", null);
        assertGoes(home, "My account", "ProfileActivity", null);
        assertGoes(home, "Bonus points", "BaseWebActivity", web + "bonuspoints");
        assertGoes(home, "Notifications and privacy", "SettingsActivity", null);
        assertGoes(home, "Invite friends", "ReferFriendActivity", null);
        assertGoes(home, "Contact", "BaseWebActivity", web + "contact");
        assertGoes(home, "Customer service", "BaseWebActivity", web + "service");
        assertGoes(home, "Imprint", "BaseWebActivity", web + "imprint");
        assertGoes(home, "Switch shop", "DomainPickerActivity", null);
        click(home, "Recommend the app");
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        ViewGroup social = menu(home).findViewById(R.id.social_container);
        // Exactly 2 social links are shown. The first opens base + "social/instagram" through an
        // ACTION_VIEW intent.
        assertEquals(2, social.getChildCount());
        social.getChildAt(0).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(web + "social/instagram", browser.getDataString());

        // the newsletter page opened once: its badge is gone on the next resume
        Intent newsletter = assertGoes(home, "Newsletter", "BaseWebActivity", web + "newsletter");
        launch(newsletter);
        // Opening the newsletter page marks it as seen. A pause and resume redraws the menu, and
        // the badge icon becomes the plain newspaper.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(() -> icon(menu(home), "Newsletter") == R.drawable.newspaper);

        assertGoes(home, "Home", "HomeActivity", null);
        // The home entry starts a new HomeActivity and finishes the current one.
        assertTrue(home.isFinishing());
    }

    private static View menu(Activity home) {
        // The menu panel is the drawer's last child.
        DrawerLayout drawer = find(home.getWindow().getDecorView(), DrawerLayout.class);
        return drawer.getChildAt(drawer.getChildCount() - 1);
    }

    /** The TextView showing the text (in a tappable row if asked), or null. */
    private static TextView text(View root, String text, boolean inRow) {
        // Depth-first, the first match wins. With inRow, a text view counts only if its parent has
        // a click listener, which keeps plain labels with the same text out.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && (!inRow || ((View) root.getParent()).hasOnClickListeners())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text, inRow);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int icon(View menu, String item) {
        // The entry's icon is taken to be the first child of its row.
        ImageView icon = (ImageView) ((ViewGroup) text(menu, item, true).getParent()).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity home, String item) {
        ((View) text(menu(home), item, true).getParent()).performClick();
    }

    /**
     * Taps the entry and checks the started screen's class name with the package removed by the
     * regex. The entry name is the failure message. The WEB_URL extra is checked only when url is
     * not null, and the intent is returned for further use.
     */
    private static Intent assertGoes(Activity home, String item, String screen, String url) {
        click(home, item);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(item, screen, next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        if (url != null) {
            assertEquals(url, next.getStringExtra("WEB_URL"));
        }
        return next;
    }

    private static MobileCore.Hit last(List<MobileCore.Hit> hits) {
        // Throws on an empty list, which fails the test.
        return hits.get(hits.size() - 1);
    }
}
