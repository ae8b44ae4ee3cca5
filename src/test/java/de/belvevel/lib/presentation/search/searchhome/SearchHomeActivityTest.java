/*
 * Tests the search home screen and the searches that start from it. Each test opens it from home
 * by tapping the toolbar title and waits for the third-level category list to load. The tests
 * check the pet category headers and their children, the stored pet type, brand and recommendation
 * lists, and the recent searches capped at the newest five. They also check typed suggestions with
 * the matched part highlighted, product and page suggestions, and clearing or backing out of the
 * field. Submitted, recent, voice and barcode searches each start the result screen. Every test
 * checks the query, tag, sort order and search type kept in SearchFilters and SearchTracker, and
 * some check recorded tracking events.
 */
package de.belvevel.lib.presentation.search.searchhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import app.ui.PetTypes;
import com.adobe.marketing.mobile.MobileCore;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import search.SearchFilters;
import search.SearchTracker;
import search.SearchTrackingHelper;
import search.home.SearchHomeFragment;

public class SearchHomeActivityTest extends ShopAppTest {

    /** From home, as a user opens it: the search field in the toolbar. */
    private Activity openSearch() {
        Activity home = startAtHome();
        // The app name in the toolbar opens search; the wait ensures category children have loaded
        // before a test reads them.
        home.findViewById(R.id.tv_tool_bar_app_name).performClick();
        Activity search = next(home);
        waitFor(() -> count(search, R.id.rv_search_level_three) > 0);
        return search;
    }

    private static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Returns 0 for a missing list or one without an adapter, so it can be polled in waitFor
        // before the list is set up.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        // Reads only laid-out positions; an unlaid position gives a null holder and fails.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText()
                .toString();
    }

    private static String started(Activity from) {
        // Robolectric removes each intent it returns here, so repeated calls see successive
        // starts.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void searchHomeShowsStoredPetCategoriesRecentSearchesBrandsAndRecommendations() {
        // The pet type is stored before opening, so the screen selects its header.
        PetTypes.setPetType(app, "CAT");
        Activity search = openSearch();
        RecyclerView headers = search.findViewById(R.id.rv_search_level_two);
        assertEquals(5, headers.getAdapter().getItemCount());
        // Of the five headers, the one at position 2 is the stored cat header, shown with the
        // selected image.
        assertEquals(View.VISIBLE, headers.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.category_selected_image).getVisibility());
        assertEquals("Cat food", text(search, R.id.rv_search_level_two, 2, R.id.tv_category_name));
        // the first header's children come first, the stored pet's once its header is selected
        RecyclerView levelThree = search.findViewById(R.id.rv_search_level_three);
        // The holder is checked for null first, since text() fails on positions not yet laid out.
        waitFor(() -> levelThree.findViewHolderForAdapterPosition(0) != null
                && "Dry cat food".equals(text(search, R.id.rv_search_level_three, 0, R.id.tv_category_name)));
        assertEquals(2, count(search, R.id.rv_search_level_three));
        assertEquals("Our brands for cats", ((TextView) search.findViewById(R.id.tv_categorized_private_label_title))
                .getText().toString());
        // The brand list is titled for the stored pet and holds six brands.
        assertEquals(6, count(search, R.id.rv_search_categorized_private_labels));
        waitFor(() -> count(search, R.id.recycler_view) > 0);
        // Once recommendations load in recycler_view, the recommended-retail-price note shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_rrp_search).getVisibility());
        search.findViewById(R.id.tv_shippingCost_search).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        // The shipping cost link opens the web screen with the server's "info/shipping" address in
        // WEB_URL.
        assertEquals(server.baseUrl() + "info/shipping", web.getStringExtra("WEB_URL"));

        // six stored searches: the field emptied again shows search home with the latest five
        SearchHomeFragment fragment = (SearchHomeFragment) ((androidx.fragment.app.FragmentActivity) search)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (int i = 1; i <= 6; i++) {
            // Six searches stored in order, from "term 1" to "term 6".
            fragment.getCustomerSettingsController().addRecentSearch("term " + i, null);
        }
        SearchView field = search.findViewById(R.id.menu_search);
        // The field is typed into and then emptied, so the screen goes back to search home and
        // shows the recent searches.
        field.setQuery("t", false);
        field.setQuery("", false);
        waitFor(() -> ((RecyclerView) search.findViewById(R.id.rv_recent_search)).getChildCount() > 0);
        assertEquals(5, count(search, R.id.rv_recent_search));
        // Only five are shown, newest first: "term 6" leads and "term 1" is dropped.
        assertEquals("term 6", text(search, R.id.rv_recent_search, 0, R.id.tv_recent_search));
    }

    @Test
    public void tappingAHeaderItsChildOrABrandStartsTheirSearchesAndLeavingResetsFilters() {
        Activity search = openSearch();
        RecyclerView headers = search.findViewById(R.id.rv_search_level_two);
        // Selecting header 1 loads its children and stores DOG as the default module's pet type.
        clickItem(headers, 1);
        waitFor(() -> "Balls".equals(text(search, R.id.rv_search_level_three, 0, R.id.tv_category_name)));
        assertEquals("DOG", PetTypes.getPetType(app, PetTypes.SearchModule.DEFAULT));

        clickItem(search.findViewById(R.id.rv_search_level_three), 0);
        // A child starts results with its name as the query and marks the search as a category
        // search.
        assertEquals(CalvazoResultActivity.class.getName(), started(search));
        assertEquals("Balls", SearchFilters.getQuery());
        assertEquals(SearchTracker.SearchType.CATEGORY.getLabel(), SearchTracker.getSearchType());

        clickItem(search.findViewById(R.id.rv_search_categorized_private_labels), 0);
        assertEquals(CalvazoResultActivity.class.getName(), started(search));
        assertEquals("Wolf of Wilderness", SearchFilters.getQuery());
        // A brand starts results with the brand name as the query and the pet's tag.
        assertEquals("DOGS", SearchFilters.getTag());

        // typing leaves search home for the suggestions
        ((SearchView) search.findViewById(R.id.menu_search)).setQuery("b", false);
        // Typing clears the tag and the primary filter.
        assertEquals("", SearchFilters.getTag());
        assertEquals(null, SearchTrackingHelper.INSTANCE.getPrimaryFilter());
    }

    @Test
    public void typingShowsHighlightedSuggestionsAndACategoryOpensItsResults() {
        Activity search = openSearch();
        SearchView field = search.findViewById(R.id.menu_search);
        field.setQuery("dog", false);
        // Typing starts a search session whose id is later sent as the event's page_id.
        String session = SearchTrackingHelper.INSTANCE.getSearchSessionId(app);
        assertNotNull(session);
        waitFor(() -> count(search, R.id.suggestedCategoriesList) > 0);
        RecyclerView categories = search.findViewById(R.id.suggestedCategoriesList);
        TextView title = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_title);
        assertEquals("Dog food", title.getText().toString());
        Spanned highlighted = (Spanned) title.getText();
        ForegroundColorSpan span = highlighted.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // The query "dog" highlights "Dog" in "Dog food", so the match ignores case.
        assertEquals("Dog", title.getText().subSequence(highlighted.getSpanStart(span), highlighted.getSpanEnd(span))
                .toString());
        // This query gives no product suggestions, so that list is gone.
        assertEquals(View.GONE, search.findViewById(R.id.suggestedProductsList).getVisibility());

        clickItem(categories, 0);
        assertEquals(CalvazoResultActivity.class.getName(), started(search));
        assertEquals("Dog food", SearchFilters.getQuery());
        advance(500);
        // The clock is advanced and then the wait picks the event whose item_category is "group".
        // Its position field i is 1 for the first suggestion.
        JsonObject event = awaitRecorded("search-events",
                e -> e.getAsJsonObject("event").get("item_category").getAsString().equals("group")).getAsJsonObject("event");
        assertEquals("suggested_click", event.get("type").getAsString());
        assertEquals(session, event.get("page_id").getAsString());
        assertEquals(1, event.get("i").getAsInt());
    }

    @Test
    public void productAndPageSuggestionsOpenTheirPagesAndClearOrBackEmptyTheField() {
        Activity search = openSearch();
        SearchView field = search.findViewById(R.id.menu_search);
        field.setQuery("happy paws", false);
        waitFor(() -> count(search, R.id.suggestedProductsList) > 0);
        clickItem(search.findViewById(R.id.suggestedProductsList), 0);
        Intent product = shadowOf(search).getNextStartedActivity();
        // The product suggestion hands its product number to the started screen.
        assertEquals("1002", product.getStringExtra("SHOP_PRODUCT_NUMBER"));
        field.setQuery("contact", false);
        waitFor(() -> count(search, R.id.suggestedServicesList) > 0);
        clickItem(search.findViewById(R.id.suggestedServicesList), 0);
        // The page suggestion opens an intermediate screen, which starts the web screen with the
        // server's "contact" address.
        Activity link = next(search);
        assertEquals(server.baseUrl() + "contact", shadowOf(link).getNextStartedActivity().getStringExtra("WEB_URL"));

        field.setQuery("", false);
        // An empty query puts the search home layout back into the fragment container.
        assertTrue(search.findViewById(R.id.fragment_container).findViewById(R.id.search_home_root_layout) != null);

        field.setQuery("dog", false);
        // The close button has no app id, so it is found by the framework's
        // "android:id/search_close_btn" name. Clearing is tracked as the last action.
        field.findViewById(search.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        assertEquals("", field.getQuery().toString());
        assertEquals("app.search_result.click: clear_search",
                MobileCore.trackedActions().get(MobileCore.trackedActions().size() - 1).name);

        field.setQuery("dog", false);
        search.onBackPressed();
        // While the field has text, back only empties it and the screen stays open; a second back
        // finishes it.
        assertEquals("", field.getQuery().toString());
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void submittingOrSpeakingAQueryShowsResultsByScoreAndSavesItAsRecentSearch() {
        Activity search = openSearch();
        ((SearchView) search.findViewById(R.id.menu_search)).setQuery("wolf", true);
        // Submitting starts results; "wolf" gives two products, sorted by score, which is shown as
        // "Relevance".
        Activity results = next(search);
        waitFor(() -> count(results, R.id.resultRecyclerView) == 2);
        assertEquals("score", SearchFilters.getSortOrder());
        assertEquals("Relevance", ((TextView) results.findViewById(R.id.sortOrderText)).getText().toString());

        results.onBackPressed();
        // Going back from results reopens search home, where the submitted query is now the newest
        // recent search.
        Activity again = next(results);
        waitFor(() -> count(again, R.id.rv_recent_search) > 0);
        assertEquals("wolf", text(again, R.id.rv_recent_search, 0, R.id.tv_recent_search));
        clickItem(again.findViewById(R.id.rv_recent_search), 0);
        assertEquals(CalvazoResultActivity.class.getName(), started(again));
        // A recent search starts results marked as RECENT.
        assertEquals(SearchTracker.SearchType.RECENT.getLabel(), SearchTracker.getSearchType());

        ((SearchHomeActivity) again).onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "salmon"));
        // An ACTION_SEARCH intent with a SearchManager.QUERY extra is handled as a voice search.
        Activity spoken = next(again);
        waitFor(() -> count(spoken, R.id.resultRecyclerView) == 1);
        assertEquals(SearchTracker.SearchType.VOICE.getLabel(), SearchTracker.getSearchType());
        assertEquals("salmon", SearchFilters.getQuery());
    }

    @Test
    public void barcodeAsksForTheCameraStartsTheScannerAndSearchesTheScannedCode() {
        Activity search = openSearch();
        shadowOf(search).clickMenuItem(R.id.action_barcode);
        // The barcode action first asks for the camera permission.
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(null, shadowOf(search).getNextStartedActivityForResult().intent.getComponent());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only after the grant does the scanner start, with IntentIntegrator's request code.
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4001234100128"));
        Activity results = next(search);
        waitFor(() -> count(results, R.id.resultRecyclerView) == 1);
        assertEquals(SearchTracker.SearchType.BARCODE.getLabel(), SearchTracker.getSearchType());
        assertEquals("Wolf Pack Adult Chicken & Rice", text(results, R.id.resultRecyclerView, 0, R.id.title));
    }
}
