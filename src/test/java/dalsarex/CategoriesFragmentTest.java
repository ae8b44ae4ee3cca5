/*
 * Tests the categories tab of home: the grid is filled from the shop's categories, and tapping a
 * tile opens its level-three screen and tracks the click. The second test stops the server so
 * loading fails and the server error dialog shows, restarting the server in a finally block so
 * later tests find it running.
 */
package dalsarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import app.core.IntentFactory;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import shopserver.ShopServer;

public class CategoriesFragmentTest extends ShopAppTest {

    @Test
    public void categoriesTabShowsTheShopCategoriesAndATileOpensItsLevelThree() {
        HomeActivity home = startAtHome();
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        // Tabs are added once home has loaded its content.
        waitFor(() -> tabs.getTabCount() > 0);
        // Index 1 is the categories tab; clicking the tab's view goes through its normal selection
        // path.
        tabs.getTabAt(1).view.performClick();
        RecyclerView grid = home.findViewById(R.id.rv_level_two);
        // The third child is used, so at least three must be laid out.
        waitFor(() -> grid.getChildCount() > 2);
        assertEquals("Dog food", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_category_name)).getText().toString());

        grid.getChildAt(2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("de.belvevel.lib.presentation.dalsarex.levelthree.LevelThreeActivity", next.getComponent().getClassName());
        // The category path is passed relative to the shop, without the base URL.
        assertEquals("/shop/dog_food", next.getStringExtra("category_path"));
        List<MobileCore.Hit> actions = MobileCore.trackedActions();
        MobileCore.Hit click = actions.get(actions.size() - 1);
        assertEquals("app.categories.click: category", click.name);
        // The click's tracking data names the tab it came from.
        assertEquals("categories", click.data.get("app.tab"));
    }

    @Test
    public void aLoadErrorShowsTheServerErrorDialog() throws Exception {
        startAtHome();
        // The first home loaded while the server was up; a new home is launched after stopping it
        // so its loads fail.
        server.stop();
        try {
            HomeActivity home = launch(IntentFactory.INSTANCE.createHomeIntent(app, null));
            // The dialog is awaited only after the tabs exist, since the load error arrives after
            // home is set up.
            waitFor(() -> ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabCount() > 0);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(home.getString(R.string.dialog_server_error_text),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // The restarted server gets a new instance, and the field is updated so later tests
            // use it.
            server = ShopServer.start();
        }
    }
}
