/*
 * Robolectric tests of the category screens reached from home. The level-two grid opens a
 * level-three screen, whose child tiles and special-offer tiles start web pages or native search
 * results. A deep link or a path opens a level-three screen or its web page instead. Each test
 * starts at home and moves to the activity started next. It waits until the RecyclerView adapters
 * have bound more than two child views, then reads tile titles by adapter position. Finally it
 * checks the Intents the screens start and the MobileCore actions they track.
 */
package de.belvevel.lib.presentation.dalsarex.leveltwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import app.core.IntentFactory;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.belvevel.lib.ui.DeepLinkingActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;
import search.SearchFilters;

public class LevelTwoActivityTest extends ShopAppTest {

    /**
     * The generic findViewById casts the result, so the id must belong to a RecyclerView in that
     * activity's layout or a ClassCastException follows.
     */
    private static RecyclerView grid(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads the category name from the bound holder at that adapter position.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers first wait for enough children, such as more than two before reading position 2.
     */
    private static String title(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_category_name))
                .getText().toString();
    }

    /**
     * Takes the next Intent the activity recorded as started; each call consumes one, so two calls
     * in a row read two different starts.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void theGridOpensLevelThreeWhoseChildrenAndOffersOpenTheirPagesAndBackIsTracked() {
        Activity home = startAtHome();
        LevelTwoActivity.start(home);
        Activity two = next(home);
        RecyclerView tiles = grid(two, R.id.rv_level_two);
        // Waits for more than two children because position 2 is read next, and a freshly set
        // adapter may not have laid out that many rows yet.
        waitFor(() -> tiles.getAdapter() != null && tiles.getChildCount() > 2);
        assertEquals("Shopping categories", two.getTitle().toString());
        assertEquals("Dog food", title(tiles, 2));

        clickItem(tiles, 2);
        Activity three = next(two);
        RecyclerView children = grid(three, R.id.rv_level_three);
        waitFor(() -> children.getAdapter() != null && children.getChildCount() > 2);
        assertEquals("Dog food", three.getTitle().toString());
        waitFor(() -> ((ImageView) three.findViewById(R.id.level_three_category_image)).getDrawable() != null);
        assertEquals("Dry dog food", title(children, 2));
        assertEquals("Dog food deals", title(grid(three, R.id.rv_special_offers), 0));
        clickItem(children, 2);
        // The child tile opens the web screen, with the shop URL, built on the mock server's base
        // URL, in the WEB_URL extra.
        Intent web = started(three);
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "shop/dog_food/dry", web.getStringExtra("WEB_URL"));
        clickItem(grid(three, R.id.rv_special_offers), 0);
        assertEquals(server.baseUrl() + "shop/dog_food/deals", started(three).getStringExtra("WEB_URL"));

        // Pressing the toolbar's home button finishes the level-two screen and tracks a back click
        // whose category field is parent; it is read as the last tracked action.
        shadowOf(two).clickMenuItem(android.R.id.home);
        assertTrue(two.isFinishing());
        List<MobileCore.Hit> actions = MobileCore.trackedActions();
        MobileCore.Hit back = actions.get(actions.size() - 1);
        assertEquals("app.shopping_categories.click: back", back.name);
        assertEquals("parent", back.data.get("app.category"));
    }

    @Test
    public void aCategoryLinkOpensItsNativePage() {
        Activity home = startAtHome();
        DeepLinkingActivity.launch(home, server.baseUrl() + "shop/cat_food");
        // The link passes through one started activity before the level-three screen, so next is
        // applied twice.
        Activity three = next(next(home));
        RecyclerView children = grid(three, R.id.rv_level_three);
        waitFor(() -> children.getAdapter() != null && children.getChildCount() > 2);
        assertEquals("Cat food", three.getTitle().toString());
        assertEquals("Dry cat food", title(children, 2));
    }

    @Test
    public void fromSearchHomeAChildOpensNativeResultsAndAPathWithoutCategoryOpensTheWebPage() {
        Activity home = startAtHome();
        home.findViewById(R.id.tv_tool_bar_app_name).performClick();
        Activity search = next(home);
        waitFor(() -> grid(search, R.id.rv_search_level_three).getAdapter() != null);
        search.findViewById(R.id.tv_show_more).performClick();
        Activity three = next(search);
        RecyclerView children = grid(three, R.id.rv_level_three);
        waitFor(() -> children.getAdapter() != null && children.getChildCount() > 2);
        assertEquals("Dog food", three.getTitle().toString());
        clickItem(children, 2);
        assertEquals(CalvazoResultActivity.class.getName(), started(three).getComponent().getClassName());
        // Opened from the search flow, the child tile starts the native results screen and sets
        // the shared search query to the tile's name. The tracked subtype joins show_more and the
        // lower-cased name with a > sign.
        assertEquals("Dry dog food", SearchFilters.getQuery());
        List<MobileCore.Hit> actions = MobileCore.trackedActions();
        assertEquals("show_more>dry dog food", actions.get(actions.size() - 1).data.get("app.search_result.search_subtype"));

        // a level-three path is no level-two header: its web page opens instead
        IntentFactory.INSTANCE.openLevelThreeCategory(home, "/shop/dog_food/dry");
        Activity none = next(home);
        // That screen finishes itself and starts the web screen instead, so the test waits until
        // it is finishing before reading the Intent it started.
        waitFor(none::isFinishing);
        assertEquals(server.baseUrl() + "shop/dog_food/dry", started(none).getStringExtra("WEB_URL"));
    }
}
