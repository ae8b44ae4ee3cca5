/*
 * Tests the single-facet filter screens reached from the filter overview's rows. Each test
 * searches "food" from home, opens the overview with the result list's filter button, and opens
 * row 0 (the brand values) or row 1 (the star ratings). Checking values reloads the result count
 * on the screen's show button, stores the checked values in SearchFilters under the facet's key
 * and records a tracking event. Applied values then show as a count and chips on the overview row,
 * and as checked boxes when the screen reopens. Removing a chip or stopping the server shows how
 * the count reloads and how a failed search disables the button.
 */
package de.belvevel.lib.presentation.search.dynamicfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.google.gson.JsonObject;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import search.SearchFilters;
import shopserver.ShopServer;

public class CalvazoDynamicFilterActivityTest extends ShopAppTest {

    /** The filter overview of a search, as the result list's filter button opens it. */
    private Activity filtersOf(Activity from, String query) {
        CalvazoResultActivity.startWithQuery(from, query, "score");
        return filtersOf(next(from));
    }

    private Activity filtersOf(Activity results) {
        // Filtering is only reached once the result list has an adapter.
        waitFor(() -> ((RecyclerView) results.findViewById(R.id.resultRecyclerView)).getAdapter() != null);
        results.findViewById(R.id.filterButton).performClick();
        return next(results);
    }

    /** Opens the screen of the overview's filter row at that position. */
    private Activity open(Activity filters, int row) {
        ((RecyclerView) filters.findViewById(R.id.filter_list)).findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.cta_navigateView).performClick();
        // The row's navigate view starts the filter screen; row 0 here holds the brand values and
        // row 1 the ratings.
        return next(filters);
    }

    private static View item(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so this only
        // reads rows that are on screen.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void checkingValuesReloadsTheCountAndAppliedValuesShowChecked() {
        Activity home = startAtHome();
        Activity brands = open(filtersOf(home, "food"), 0);
        TextView show = brands.findViewById(R.id.showResultsButton);
        assertEquals("Show 7 results", show.getText().toString());
        CheckBox feline = item(brands, R.id.filtersList, 0).findViewById(R.id.check_dynamicFilterItem);
        assertEquals("Feline Gourmet (1)", feline.getText().toString());
        assertFalse(feline.isChecked());
        feline.performClick();
        // The count reloads asynchronously, hence the wait. One result gives the singular
        // "result".
        waitFor(() -> show.getText().toString().equals("Show 1 result"));
        ((CheckBox) item(brands, R.id.filtersList, 2).findViewById(R.id.check_dynamicFilterItem)).performClick();
        waitFor(() -> show.getText().toString().equals("Show 3 results"));
        // Checked values are kept in the order they were checked, under the facet's type key.
        assertEquals(List.of("Feline Gourmet", "Purrfect"), SearchFilters.getFilters().get("brand"));
        // The clock is advanced before waiting for the tracked "facet_applied" event among the
        // "search-events" records.
        advance(500);
        JsonObject event = awaitRecorded("search-events", e -> e.getAsJsonObject("event").get("type").getAsString()
                .equals("facet_applied")).getAsJsonObject("event");
        assertEquals("brand", event.getAsJsonObject("applied_facet").get("name").getAsString());

        show.performClick();
        Activity filters = filtersOf(next(brands));
        View brandRow = item(filters, R.id.filter_list, 0);
        // The overview row shows how many values are applied (2) and lists them as chips in
        // checking order.
        assertEquals("2", text(brandRow, R.id.tv_filterCount));
        RecyclerView chips = brandRow.findViewById(R.id.rv_showSelectedFilters);
        assertEquals("Feline Gourmet", text(chips.findViewHolderForAdapterPosition(0).itemView, R.id.tv_selectedItem));
        Activity again = open(filters, 0);
        assertTrue(((CheckBox) item(again, R.id.filtersList, 0).findViewById(R.id.check_dynamicFilterItem)).isChecked());

        // Tapping a chip removes that value right from the overview; note that the overview's
        // button id is show_results_button, not the facet screen's showResultsButton.
        clickItem(chips, 0);
        TextView overviewShow = filters.findViewById(R.id.show_results_button);
        waitFor(() -> overviewShow.getText().toString().equals("Show 2 results"));
        assertEquals(List.of("Purrfect"), SearchFilters.getFilters().get("brand"));
    }

    @Test
    public void theReviewFilterShowsStarsWithCountsAndReloadsOrShowsNoResults() throws Exception {
        Activity home = startAtHome();
        // The rating screen lists star rows; the first is four stars with its count in
        // parentheses.
        Activity ratings = open(filtersOf(home, "food"), 1);
        TextView show = ratings.findViewById(R.id.show_results_button);
        View four = item(ratings, R.id.review_filter_list, 0);
        assertEquals(4f, ((RatingBar) four.findViewById(R.id.ratingBar_filter)).getRating(), 0f);
        assertEquals("(2)", text(four, R.id.tv_totalReviews));
        four.findViewById(R.id.checkBox_review).performClick();
        waitFor(() -> show.getText().toString().equals("Show 2 results"));
        // A checked rating is stored as its star number as a string.
        assertEquals(List.of("4"), SearchFilters.getFilters().get("rating"));
        four.findViewById(R.id.checkBox_review).performClick();
        waitFor(() -> show.getText().toString().equals("Show 7 results"));

        // the search unreachable: the button is disabled and the user is asked to relax the filters
        server.stop();
        try {
            four.findViewById(R.id.checkBox_review).performClick();
            // A failed reload disables the button and shows the relax-filters toast.
            waitFor(() -> !show.isEnabled());
            assertEquals(app.getString(R.string.search_results_relax_filters), ShadowToast.getTextOfLatestToast());
        } finally {
            server = ShopServer.start();
        }
    }
}
