/*
 * Robolectric tests of the native home tab. Its sections follow the home feed, and each tap starts
 * a named screen carrying a given path. A signed-in customer sees bonus points, stamp card,
 * refer-a-friend and cart sections, and the delivery-state list shows parcels. Pull to refresh
 * rebuilds the tab. The tab's content view can be replaced, so in looks the NativeHomeView up
 * again on each call instead of holding one. assertGoes taps a view and compares the next started
 * Intent's short class name, data and extras with the expected screen and path.
 */
package de.belvevel.lib.presentation.home.tabs.nativehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import app.ShopAppTest;
import app.cart.CartApi;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeHomeViewTest extends ShopAppTest {

    @Test
    public void sectionsFollowTheHomeFeedAndTheirTapsGoWhereTheyLead() {
        HomeActivity home = openHome();
        NativeHomeView view = find(home.findViewById(R.id.native_home_fragment_container), NativeHomeView.class);
        // Waits until every list has laid out at least one child and the promotion title has text,
        // because item reads child 0 of each list.
        waitFor(() -> items(view, R.id.bannerCarouselList) > 0 && items(view, R.id.topBrandsList) > 0
                && items(view, R.id.magazineList) > 0 && items(view, R.id.twinTeaserList) > 0
                && items(view, R.id.specialOffersList) > 0
                && ((TextView) view.findViewById(R.id.promotionTitle)).getText().length() > 0);
        // the feed's order: banner first, magazine before the stamp card; the newsletter is not in the feed
        ViewGroup sections = view.findViewById(R.id.homeContentContainer);
        assertTrue(sections.getChildAt(0).findViewById(R.id.bannerCarouselList) != null);
        // Section order is checked through index, the position of the top-level section that
        // contains the id.
        assertTrue(index(sections, R.id.magazineSection) < index(sections, R.id.stampCardSection));
        // The more card exists in the container but stays GONE.
        assertEquals(View.GONE, sections.getChildAt(index(sections, R.id.moreCard)).getVisibility());
        assertEquals(View.VISIBLE, sections.getChildAt(index(sections, R.id.twinTeaserSection)).getVisibility());

        assertGoes(home, item(view, R.id.bannerCarouselList), "DeepLinkingActivity", "/shop/offers");
        // An empty path only checks the screen, since every string contains the empty string.
        assertGoes(home, item(view, R.id.topBrandsList), "DeepLinkingActivity", "");
        assertEquals("app.brand.click", last(MobileCore.trackedActions()).name);
        assertGoes(home, item(view, R.id.magazineList), "BaseWebActivity", "/magazine/");
        assertGoes(home, item(view, R.id.twinTeaserList), "DeepLinkingActivity", "/shop/dog_food");
        assertGoes(home, item(view, R.id.specialOffersList), "LevelThreeActivity", "/shop/dog_food/deals");
        assertGoes(home, view.findViewById(R.id.shopAllLayout), "SearchHomeActivity", "");
        assertGoes(home, view.findViewById(R.id.discountButton), "SearchHomeActivity", "");
        assertGoes(home, view.findViewById(R.id.viewAllOffersButton), "DeepLinkingActivity", "");
        assertGoes(home, view.findViewById(R.id.bonusPointsButton), "BaseWebActivity", "/bonuspoints");
        assertGoes(home, view.findViewById(R.id.navButton), "SSOLoginActivity", "");

        view.findViewById(R.id.bannerInfoIcon).performClick();
        assertEquals(home.getString(R.string.home_banner_info), message());
        view.findViewById(R.id.couponInfoIcon).performClick();
        assertEquals("One coupon per customer. Not combinable.", message());
    }

    @Test
    public void loggedInHomeShowsTheCustomersSectionsFromTheirServices() {
        HomeActivity home = openHome();
        // signed in on another screen (refer a friend) that covered home
        home.onMenuItemSelected(R.string.menu_item_invitations);
        Activity refer = next(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // performStop is reached by reflection because Activity offers no public method for it;
        // with the pause before it, home is treated as covered.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performStop",
                ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, "covered"));
        logIn(refer);
        // an article in the cart (as from a product page) shows in the cart preview on the next resume
        boolean[] added = new boolean[1];
        // One article, added while home is stopped, appears in the cart preview only after home
        // comes back.
        new CartApi(1, home).addToCart(1, 10011, false, new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                added[0] = response.isSuccessful();
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable t) {
            }
        });
        waitFor(() -> added[0]);
        // back on home: it starts again
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performRestart", ClassParameter.from(boolean.class, true));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);

        NativeHomeView view = find(home.findViewById(R.id.native_home_fragment_container), NativeHomeView.class);
        // in is called inside the lambda on every poll because the content view may be rebuilt
        // while waiting.
        waitFor(() -> "1250".contentEquals(this.<TextView>in(home, R.id.bonusPointsValue).getText())
                && "6 / 10".contentEquals(this.<TextView>in(home, R.id.stampCountText).getText())
                && this.<TextView>in(home, R.id.referFriendMessage).getText().toString().contains("500")
                && items(home, R.id.cartItemsList) > 0);
        assertEquals(View.VISIBLE, in(home, R.id.stampCardSection).getVisibility());
        assertEquals(View.VISIBLE, in(home, R.id.referFriendCard).getVisibility());
        assertEquals(View.VISIBLE, in(home, R.id.newFeatureIllustration).getVisibility());

        // The NativeHomeView is looked up again, not reused, for the same reason.
        assertGoes(home, item(find(home.findViewById(R.id.native_home_fragment_container), NativeHomeView.class),
                R.id.cartItemsList), "ProductDetailActivity", "");
        assertGoes(home, in(home, R.id.stampCardView), "BaseWebActivity", "/stampcard");
        assertGoes(home, in(home, R.id.newFeatureIllustration), "BaseWebActivity", "/stampcard");
        assertGoes(home, in(home, R.id.navButton), "BaseWebActivity", "/reorder");
        assertGoes(home, in(home, R.id.referFriendCard), "ReferFriendActivity", "");
    }

    @Test
    public void deliveryStateShowsTheCustomersParcelsWhichOpenTheirOrder() {
        HomeActivity home = openHome();
        // While logged out, the delivery section is gone.
        waitFor(() -> in(home, R.id.deliveryStateSection).getVisibility() == View.GONE);
        home.findViewById(R.id.navButton).performClick();
        logIn(home);
        waitFor(() -> this.<RecyclerView>in(home, R.id.deliveryStateList).getAdapter() != null);
        RecyclerView list = in(home, R.id.deliveryStateList);
        assertEquals(View.VISIBLE, in(home, R.id.deliveryStateSection).getVisibility());
        // the newest order comes in two parcels (dispatched, placed), the older one in one (delivered); then "view all"
        assertEquals(4, list.getAdapter().getItemCount());
        View first = itemAt(list, 0);
        assertEquals("Order dispatched", text(first, R.id.text_status_title));
        assertEquals("Expected delivery in 1 to 3 days", text(first, R.id.text_status_details));
        assertEquals("+ 1 more items in this parcel", text(first, R.id.text_additional_items));
        // Rows 0 and 1 are split parcels of one order and show the split marker; row 2 is not
        // split.
        assertEquals(View.VISIBLE, first.findViewById(R.id.text_split_order).getVisibility());
        assertEquals("Order placed", text(itemAt(list, 1), R.id.text_status_title));
        View delivered = itemAt(list, 2);
        assertEquals("Delivered", text(delivered, R.id.text_status_title));
        assertEquals(View.GONE, delivered.findViewById(R.id.text_split_order).getVisibility());
        assertGoes(home, delivered, "BaseWebActivity", "/account/orders/detail/30051234");
        // The view all row is matched by substring, so its path is the prefix of the detail path
        // above.
        assertGoes(home, itemAt(list, 3), "BaseWebActivity", "/account/orders/detail");
    }

    @Test
    public void pullToRefreshReloadsTheHomeFeed() {
        HomeActivity home = openHome();
        NativeHomeView view = find(home.findViewById(R.id.native_home_fragment_container), NativeHomeView.class);
        waitFor(() -> items(view, R.id.magazineList) > 0);
        // the pull's spinner animation ends only on a drawn screen, which Robolectric doesn't draw: its listener is told
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentById(R.id.native_home_fragment_container)).onRefresh();
        waitFor(() -> "app.pull_to_refresh".equals(last(MobileCore.trackedActions()).name));
        // the tab's content is built anew and loaded again
        waitFor(() -> find(home.findViewById(R.id.native_home_fragment_container), NativeHomeView.class) != view
                && items(home, R.id.magazineList) > 0);
    }

    // ---------------------------------------------------------------- helpers

    private HomeActivity openHome() {
        HomeActivity home = startAtHome();
        waitFor(() -> ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabCount() > 0);
        return home;
    }

    /** The view with this id in the home tab's current content. */
    @SuppressWarnings("unchecked")
    private <T extends View> T in(Activity home, int id) {
        // The unchecked cast moves to the caller, so a wrong T throws ClassCastException at the
        // assignment.
        return (T) find(home.findViewById(R.id.native_home_fragment_container), NativeHomeView.class).findViewById(id);
    }

    /**
     * Counts laid-out children, not adapter items, so it stays 0 until the list has been laid out.
     */
    private int items(Activity home, int list) {
        return ((RecyclerView) in(home, list)).getChildCount();
    }

    private static int items(View view, int list) {
        return ((RecyclerView) view.findViewById(list)).getChildCount();
    }

    private static View item(View view, int list) {
        // The first laid-out child, or null while the list has none.
        return ((RecyclerView) view.findViewById(list)).getChildAt(0);
    }

    /**
     * Returns the first section whose subtree contains the id, or -1; getChildAt(-1) then gives
     * null.
     */
    private static int index(ViewGroup sections, int id) {
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (sections.getChildAt(i).findViewById(id) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the view and checks that the screen opened next is the named one, with the path in its extras. */
    private static void assertGoes(Activity home, View view, String screen, String path) {
        view.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Strips everything up to the last dot, so .ui.DeepLinkingActivity compares as
        // DeepLinkingActivity.
        assertEquals(screen, next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        Bundle extras = next.getExtras();
        // A null data string becomes the text null. Each extra value is appended with a space, and
        // the path is then searched in the whole string.
        StringBuilder values = new StringBuilder(next.getDataString() + " ");
        for (String key : extras == null ? java.util.Collections.<String>emptySet() : extras.keySet()) {
            values.append(extras.get(key)).append(' ');
        }
        // Substring match: /shop/dog_food also matches an Intent carrying /shop/dog_food/deals.
        assertTrue(values + " has " + path, values.toString().contains(path));
    }

    private static String message() {
        // The message of the latest alert dialog; throws when none was shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static MobileCore.Hit last(List<MobileCore.Hit> hits) {
        return hits.get(hits.size() - 1);
    }
}
