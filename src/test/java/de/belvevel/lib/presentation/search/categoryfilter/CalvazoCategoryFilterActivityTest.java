/*
 * Tests the category tree screen by moving through the app as a user would: they search for "food"
 * from home, open the filter overview with the result list's filter button, and reach the tree
 * from the overview's category row. The helpers read the tree by walking its view hierarchy,
 * listing each visible node's text and marking checked nodes with a star. One test covers
 * expanding and collapsing with the arrows, narrowing the tree by tapping nodes, and the category
 * path kept in SearchFilters. It also covers the result count on the show button and how an
 * applied category reappears. The other test opens the category and filter screens with no stored
 * search and expects both to be empty.
 */
package de.belvevel.lib.presentation.search.categoryfilter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.search.searchfilter.CalvazoFilterActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.bitiba.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import search.SearchFilters;

public class CalvazoCategoryFilterActivityTest extends ShopAppTest {

    /** The category tree of a search, as the filter overview's category row opens it. */
    private Activity filtersOf(Activity results) {
        // Waits until the result list has an adapter, so the filter button is pressed only once
        // the result screen has loaded.
        waitFor(() -> ((RecyclerView) results.findViewById(R.id.resultRecyclerView)).getAdapter() != null);
        results.findViewById(R.id.filterButton).performClick();
        return next(results);
    }

    /**
     * The overview's apply_container view is the row that starts the category tree.
     */
    private Activity categoriesOf(Activity filters) {
        filters.findViewById(R.id.apply_container).performClick();
        return next(filters);
    }

    /** The texts of the tree's nodes the user sees, a checked one marked with "*". */
    private static List<String> shown(Activity tree) {
        List<String> texts = new ArrayList<>();
        // A null consumer means the walk only collects texts.
        collect(tree.findViewById(R.id.categoryTreeContainer), texts, null);
        return texts;
    }

    /**
     * Matches on the title followed by " (" so that "Dogs" finds "Dogs (4)" but not a node such as
     * "Dog food (4)". The first match in walk order wins, and get(0) throws
     * IndexOutOfBoundsException when no visible node matches.
     */
    private static View node(Activity tree, String title) {
        List<View> found = new ArrayList<>();
        collect(tree.findViewById(R.id.categoryTreeContainer), new ArrayList<>(), v -> {
            if (((TextView) v).getText().toString().startsWith(title + " (")) {
                found.add(v);
            }
        });
        return found.get(0);
    }

    /**
     * Depth-first, in child order, so a parent's text comes before its children's. isShown is
     * false for any view inside a hidden ancestor, so a collapsed branch is skipped whole.
     */
    private static void collect(View view, List<String> texts, java.util.function.Consumer<View> each) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == R.id.node_value) {
            texts.add(((CheckedTextView) view).getText() + (((CheckedTextView) view).isChecked() ? " *" : ""));
            if (each != null) {
                each.accept(view);
            }
        }
        // The instanceof check is part of the loop condition, so a plain View runs zero
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, each);
        }
    }

    /** Taps the node's row, as a user would. */
    private static void tap(View nodeText) {
        View row = nodeText;
        // The node's text view may have no listener itself, so the click goes to the nearest
        // ancestor that has one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void theTreeNarrowsToATappedNodeAndGoesBackUpAndItsArrowsExpandAndCollapse() {
        Activity home = startAtHome();
        CalvazoResultActivity.startWithQuery(home, "food", "score");
        Activity tree = categoriesOf(filtersOf(next(home)));
        TextView show = tree.findViewById(R.id.showResultsButton);
        // With nothing selected, only the top level shows, and the button counts both nodes: 4 + 3
        // = 7.
        assertEquals(List.of("Dogs (4)", "Cats (3)"), shown(tree));
        assertEquals("Show 7 results", show.getText().toString());

        // The arrow is looked up inside the text's parent, so it is the Dogs row's arrow and not
        // the first arrow on the screen.
        View arrow = ((View) node(tree, "Dogs").getParent()).findViewById(R.id.arrow_view);
        arrow.performClick();
        assertEquals(List.of("Dogs (4)", "Dog food (4)", "Cats (3)"), shown(tree));
        arrow.performClick();
        // The collapsed child stays listed until the clock moves on, so the check only comes after
        // advancing 1000 ms.
        advance(1000);
        assertEquals(List.of("Dogs (4)", "Cats (3)"), shown(tree));

        // Tapping a node checks it, hides its siblings (Cats) and shows its children, and the
        // count drops to that node's 4.
        tap(node(tree, "Dogs"));
        assertEquals(List.of("Dogs (4) *", "Dog food (4)"), shown(tree));
        assertEquals("Show 4 results", show.getText().toString());
        tap(node(tree, "Dog food"));
        // A checked child shows its own children, and the stored category is the checked path
        // joined with "|".
        assertEquals(List.of("Dogs (4) *", "Dog food (4) *", "Dry dog food (2)", "Wet dog food (2)"), shown(tree));
        assertEquals("Dogs|Dog food", SearchFilters.getCategory());
        // Tapping a checked node again unchecks it and shortens the stored path back to its
        // parent.
        tap(node(tree, "Dog food"));
        assertEquals(List.of("Dogs (4) *", "Dog food (4)"), shown(tree));
        assertEquals("Dogs", SearchFilters.getCategory());

        // the applied category shows in the overview (its first part) and selected when the tree opens again
        tap(node(tree, "Dog food"));
        // The show button leads back to results, and a new filter overview is opened from them.
        show.performClick();
        Activity filters = filtersOf(next(tree));
        TextView applied = filters.findViewById(R.id.category_label);
        // A hidden label reads as "" so that a missing label fails the comparison instead of
        // passing on stale text.
        assertEquals("Dogs", applied.isShown() ? applied.getText().toString() : "");
        Activity again = categoriesOf(filters);
        assertEquals(List.of("Dogs (4) *", "Dog food (4) *", "Dry dog food (2)", "Wet dog food (2)"), shown(again));
    }

    @Test
    public void withoutAStoredSearchTheCategoryAndFilterScreensOpenEmpty() {
        Activity home = startAtHome();
        // Starting the tree with null shows no nodes at all.
        CalvazoCategoryFilterActivity.Companion.start(home, null);
        assertEquals(List.of(), shown(next(home)));
        // With the stored response cleared, the filter overview's container gets no rows.
        CalvazoResultActivity.Companion.setCalvazoResponse(null);
        CalvazoFilterActivity.FilterLauncher.launch(home);
        assertEquals(0, ((ViewGroup) next(home).findViewById(R.id.container)).getChildCount());
    }
}
