/*
 * Tests the filter overview that opens from a search's result list. After searching "food", it
 * checks the result count, the price bounds and the filter rows, and that each row starts its own
 * screen with the right filter type. It then drags the price slider with synthetic touch events to
 * apply a price range with no results, clears all filters, and finally shows the results, which
 * sets the search type to FILTER.
 */
package de.belvevel.lib.presentation.search.searchfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.google.android.material.slider.RangeSlider;
import de.belvevel.lib.presentation.search.categoryfilter.CalvazoCategoryFilterActivity;
import de.belvevel.lib.presentation.search.dynamicfilter.CalvazoDynamicFilterActivity;
import de.belvevel.lib.presentation.search.reviews.CalvazoReviewFilterActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.bitiba.R;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import search.SearchFilters;
import search.SearchTracker;

public class CalvazoFilterActivityTest extends ShopAppTest {

    /** The filter overview of a search, as the result list's filter button opens it. */
    private Activity filtersOf(String query) {
        Activity home = startAtHome();
        CalvazoResultActivity.startWithQuery(home, query, "score");
        Activity results = next(home);
        waitFor(() -> ((RecyclerView) results.findViewById(R.id.resultRecyclerView)).getAdapter() != null);
        results.findViewById(R.id.filterButton).performClick();
        return next(results);
    }

    private static String started(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
        // the next activity started after the one read before.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sends a down, two moves and an up along the view's vertical middle, 20, 50 and 100 ms after
     * the down.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // a first short move picks the thumb nearest to where the finger went down
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, fromX + 25, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void overviewShowsTheFiltersOpensTheirScreensAndAppliesPriceOrClearsAll() {
        Activity filters = filtersOf("food");
        View screen = filters.getWindow().getDecorView();
        Button show = filters.findViewById(R.id.show_results_button);
        // The overview starts with the full count and the price slider's bounds, 6€ to 75€.
        assertEquals("Show 7 results", show.getText().toString());
        assertEquals("6€", text(screen, R.id.minValue));
        assertEquals("75€", text(screen, R.id.maxValue));
        RecyclerView rows = filters.findViewById(R.id.filter_list);
        assertEquals("Brand", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_filterType));
        assertEquals("Rating", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_filterType));
        // With no category applied, the category label is gone.
        assertEquals(View.GONE, filters.findViewById(R.id.category_label).getVisibility());

        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cta_navigateView).performClick();
        assertEquals(CalvazoReviewFilterActivity.class.getName(), started(filters));
        // The launcher keeps the filter handed to the started screen, so its type shows which row
        // was opened.
        assertEquals("rating", CalvazoReviewFilterActivity.ReviewFilterLauncher.getFilters().getType());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cta_navigateView).performClick();
        assertEquals(CalvazoDynamicFilterActivity.class.getName(), started(filters));
        assertEquals("brand", CalvazoDynamicFilterActivity.Companion.getFilters().getType());
        // The category row is the apply_container view, not a list row.
        filters.findViewById(R.id.apply_container).performClick();
        assertEquals(CalvazoCategoryFilterActivity.class.getName(), started(filters));

        // the lowest price dragged up to the highest: nothing costs that
        RangeSlider slider = filters.findViewById(R.id.price_slider);
        // Starting just inside the left padding grabs the lower thumb, and dragging to the full
        // width moves it up to the maximum. The range is then stored as "min;max", here "75;75".
        drag(slider, slider.getPaddingLeft() + 1, slider.getWidth());
        // No product costs exactly 75€ here, so the reload disables the button.
        waitFor(() -> !show.isEnabled());
        assertEquals(Map.of("current_price", List.of("75;75")), SearchFilters.getFilters());
        filters.findViewById(R.id.clear_filters).performClick();
        // Clearing reloads the full count and enables the button again.
        waitFor(() -> show.isEnabled() && show.getText().toString().equals("Show 7 results"));
        assertTrue(SearchFilters.getFilters().isEmpty());

        show.performClick();
        assertEquals(CalvazoResultActivity.class.getName(), started(filters));
        // Showing results from the overview marks the search as a filter search.
        assertEquals(SearchTracker.SearchType.FILTER.getLabel(), SearchTracker.getSearchType());
    }
}
