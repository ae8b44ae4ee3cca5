/*
 * Tests the search result screen against the local shop server. Each test starts at home, opens
 * results for a query and waits until the list adapter is set. It then taps buttons, dialogs and
 * rows and checks the bound views, the started intents, the MobileCore tracked actions and the
 * search events the server recorded. Filter and sort state lives in SearchFilters and is reached
 * through static calls, so a filter set in a test is sent with the next search the screen runs.
 */
package de.belvevel.lib.presentation.search.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.adobe.marketing.mobile.MobileCore;
import com.google.gson.JsonObject;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.search.searchfilter.CalvazoFilterActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import search.SearchFilters;
import shopserver.ShopServer;

public class CalvazoResultActivityTest extends ShopAppTest {

    /** The results for a query, as the search field starts them once the app has started. */
    private Activity results(String query) {
        // Home is reached through the normal first start. The search is started from it with sort
        // "score", and next(home) hands back the results activity that home started.
        Activity home = startAtHome();
        CalvazoResultActivity.startWithQuery(home, query, "score");
        return next(home);
    }

    private static RecyclerView list(Activity results) {
        return results.findViewById(R.id.resultRecyclerView);
    }

    /**
     * Scans every tracked action and keeps overwriting the match, so after repeated clicks the
     * newest hit wins. With no match it returns null, and a caller reading .data then fails with a
     * NullPointerException.
     */
    private static MobileCore.Hit lastAction(String name) {
        MobileCore.Hit found = null;
        for (MobileCore.Hit hit : MobileCore.trackedActions()) {
            if (hit.name.equals(name)) {
                found = hit;
            }
        }
        return found;
    }

    private JsonObject event(String type) {
        // Moves the test clock 500 ms forward before waiting, so events the screen sends after a
        // delay can reach the server. awaitRecorded then waits for a "search-events" entry whose
        // event.type equals the given type, and this method returns that event object.
        advance(500);
        return awaitRecorded("search-events", e -> e.getAsJsonObject("event").get("type").getAsString().equals(type))
                .getAsJsonObject("event");
    }

    @Test
    public void resultsShowAsGridOrListAndATapOpensTheProductPage() {
        Activity results = results("wolf");
        RecyclerView list = list(results);
        // The adapter is only set once the search response is handled, so after this wait the
        // first page is bound.
        waitFor(() -> list.getAdapter() != null);
        // Results start in the grid layout.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("2 results", text(results.getWindow().getDecorView(), R.id.resultCountText));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Wolf Pack Adult Chicken & Rice", text(first, R.id.title));
        assertEquals("3 variants", text(first, R.id.description));
        assertEquals("from 9,99 €", text(first, R.id.price));
        assertEquals(4f, ((android.widget.RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals("3", text(first, R.id.amount_of_ratings));
        // heart_mid is the unsaved heart; nothing is saved for a logged-out user.
        assertEquals(R.drawable.heart_mid,
                shadowOf(((android.widget.ImageView) first.findViewById(R.id.wish_list_button)).getDrawable())
                        .getCreatedFromResId());

        // The list-mode button replaces the GridLayoutManager. The rows are bound again, so row 1
        // is waited for before it is read.
        results.findViewById(R.id.listModeButton).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Wolf Pack Wet Food Beef Mix", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.title));

        // A tap on adapter position 0 is tracked as "1", so the tracking data counts positions
        // from 1. The navigation event records i = 1 and layout "list" because of the toggle
        // above.
        clickItem(list, 0);
        Intent product = shadowOf(results).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("SHOP_PRODUCT_NUMBER"));
        assertEquals("1", lastAction("app.search_result.click: result").data.get("app.search_result"));
        JsonObject click = event("product_navigated");
        assertEquals(1, click.get("i").getAsInt());
        assertEquals("list", click.get("layout").getAsString());
    }

    @Test
    public void emptyResultsShowTheEmptyStateAndHttpOrNetworkErrorsTheErrorViewWhoseRetrySearchesAgain() throws Exception {
        // a filter the search does not know: the reload in another order gets an HTTP error
        Activity rejected = results("wolf");
        waitFor(() -> list(rejected).getAdapter() != null);
        // The colour filter is set behind the screen's back, and choosing sort option 1 then
        // reloads with it. The server answers that search with an HTTP error, which shows the
        // error view and its retry button.
        SearchFilters.updateFilter(true, "colour", "red");
        rejected.findViewById(R.id.sortButton).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        waitFor(() -> rejected.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong", text(rejected.getWindow().getDecorView(), R.id.messageTitleText));

        // A query with no matches shows the message layout, whose title quotes the query, and
        // sends a "full_search_empty" event.
        CalvazoResultActivity.startWithQuery(rejected, "zebra", "score");
        Activity empty = next(rejected);
        waitFor(() -> empty.findViewById(R.id.messageLayout).getVisibility() == View.VISIBLE
                && text(empty.getWindow().getDecorView(), R.id.messageTitleText).equals("No results for \"zebra\""));
        event("full_search_empty");

        // The port is kept so the restarted server answers at the same base URL the app already
        // uses.
        int port = new java.net.URL(server.baseUrl()).getPort();
        server.stop();
        // With the server stopped, this search fails at the network level and shows the same retry
        // view as the HTTP error.
        CalvazoResultActivity.startWithQuery(empty, "wolf", "score");
        Activity failed = next(empty);
        waitFor(() -> failed.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        // the shop is back: retry searches again
        server = ShopServer.start(port);
        failed.findViewById(R.id.retryButton).performClick();
        waitFor(() -> list(failed).getAdapter() != null);
        assertEquals("2 results", text(failed.getWindow().getDecorView(), R.id.resultCountText));
    }

    /**
     * Returns the drawable resource the row's heart was created from, which tells saved
     * (heart_full_mid) from unsaved (heart_mid).
     */
    private static int heart(RecyclerView list, int position) {
        ImageView heart = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.wish_list_button);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theHeartSavesAfterALoggedOutUserLogsInAndUnsavesAgain() {
        Activity results = results("wolf");
        RecyclerView list = list(results);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(R.drawable.heart_mid, heart(list, 1));
        // A logged-out tap opens the login screen first. peek leaves that intent queued so that
        // logIn can complete it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wish_list_button).performClick();
        assertEquals(SSOLoginActivity.class.getName(), shadowOf(results).peekNextStartedActivity().getComponent().getClassName());
        logIn(results);
        // Each poll moves the clock 100 ms, so the save that follows the login can finish while
        // the test waits.
        waitFor(() -> {
            advance(100);
            return heart(list, 1) == R.drawable.heart_full_mid;
        });
        // A second tap on the now full heart removes the product and brings back heart_mid.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wish_list_button).performClick();
        waitFor(() -> {
            advance(100);
            return heart(list, 1) == R.drawable.heart_mid;
        });
    }

    @Test
    public void theSortDialogReordersTheListAndTheFilterButtonOpensTheFilters() {
        Activity results = results("food");
        RecyclerView list = list(results);
        waitFor(() -> list.getAdapter() != null);
        results.findViewById(R.id.sortButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sort dialog offers 4 orders. Index 2 is the ascending price order, stored in
        // SearchFilters as "current_price_asc".
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        assertEquals("Price: low to high", dialog.getListView().getAdapter().getItem(2).toString());
        // Picking an item closes the dialog and reloads. The first row then shows the lowest
        // price, "from 6,99 €".
        shadowOf(dialog.getListView()).performItemClick(2);
        assertFalse(dialog.isShowing());
        waitFor(() -> text(list.findViewHolderForAdapterPosition(0).itemView, R.id.price).equals("from 6,99 €"));
        assertEquals("current_price_asc", SearchFilters.getSortOrder());
        assertEquals("Price: low to high", text(results.getWindow().getDecorView(), R.id.sortOrderText));
        assertEquals("sort", lastAction("app.search_sort: performed").data.get("app.search_result.search_type"));
        event("sort_changed");

        results.findViewById(R.id.sortButton).performClick();
        // Option 3 reorders again, and "from 14,49 €" moves to the top.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        waitFor(() -> text(list.findViewHolderForAdapterPosition(0).itemView, R.id.price).equals("from 14,49 €"));

        // The filter button starts the filter screen.
        results.findViewById(R.id.filterButton).performClick();
        assertEquals(CalvazoFilterActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent()
                .getClassName());
    }
}
