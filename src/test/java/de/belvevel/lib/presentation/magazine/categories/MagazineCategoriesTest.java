/*
 * A test follows a magazine deep link from the home screen through the categories grid to a
 * subcategory grid and on to a web page. The categories screen is built by hand from the intent
 * the deep-link activity starts, and it is recreated before use. Cells are found by the text they
 * show. The test ends by checking that the toolbar's back button finishes the subcategory screen
 * and is tracked with that category's name.
 */
package de.belvevel.lib.presentation.magazine.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import app.resources2.ResourceIds;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.ui.DeepLinkingActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MagazineCategoriesTest extends ShopAppTest {
    /** The grid's cell that shows the text, after the header cells. */
    private View cell(RecyclerView grid, int nameId, String name) {
        // Only the children the RecyclerView has attached are searched, so a cell not yet laid out
        // is not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header cells have no view with this id, so they give null and are passed over.
            TextView text = grid.getChildAt(i).findViewById(nameId);
            if (text != null && text.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        // An AssertionError names the missing cell, so the test fails with that text instead of a
        // null.
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void aLinkToTheMagazineOpensItsCategoriesWhichLeadToSubcategoriesAndTheirPages() {
        HomeActivity home = startAtHome();
        DeepLinkingActivity.launch(home, server.baseUrl() + "magazine");
        // next(home) is the deep-link activity; the screen it starts is read from its queue, not
        // launched.
        Intent opened = shadowOf(next(home)).getNextStartedActivity();
        assertEquals(MagazineCategoriesActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric does not start the queued intent, so the screen is built and set up from
        // that intent.
        ActivityController<MagazineCategoriesActivity> screen = Robolectric.buildActivity(MagazineCategoriesActivity.class, opened).setup();
        // turned, the screen is built anew around the fragment it had
        Activity magazine = screen.recreate().get();
        RecyclerView grid = magazine.findViewById(ResourceIds.magazineCategoriesGrid);
        ImageView header = magazine.findViewById(ResourceIds.categoriesHeaderImage);
        // More than two children and a bitmap in the header mean both the categories and the
        // header picture have loaded.
        waitFor(() -> grid.getChildCount() > 2 && header.getDrawable() instanceof BitmapDrawable);
        cell(grid, R.id.tv_category_name, "Dog health").performClick();
        Activity sub = next(magazine);
        assertEquals("Dog health", sub.getTitle().toString());
        RecyclerView subGrid = sub.findViewById(ResourceIds.soldaTraGrid);
        waitFor(() -> subGrid.getChildCount() > 2);
        // the header row opens nothing
        subGrid.getChildAt(0).performClick();
        assertNull(shadowOf(sub).getNextStartedActivity());
        cell(subGrid, R.id.tv_subcategory_name, "Vaccinations").performClick();
        // The subcategory opens a web screen with the shop's page for it in its WEB_URL extra.
        assertEquals(server.baseUrl() + "magazine/dogs/health/vaccinations", next(sub).getIntent().getStringExtra("WEB_URL"));

        Toolbar toolbar = sub.findViewById(R.id.toolbar);
        // Every ImageButton directly in the toolbar is clicked; the toolbar's up button is such a
        // child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(sub.isFinishing());
        // The back press is tracked with the category name as sub state.
        assertTrue(MobileCore.trackedActions().stream().anyMatch(hit -> hit.name.equals("app.magazine.click: back")
                && "Dog health".equals(hit.data.get("app.sub_state"))));
    }
}
