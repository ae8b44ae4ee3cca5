/*
 * Tests the saved products screen against the local shop server. openLoggedIn writes a saved list
 * on the server through a PUT, opens the screen and completes the login it asks for. After that
 * the screen loads products page by page, and it also shows a header, a notice for unavailable
 * products and recommendations. Tests drive the select mode, variant steppers and drop-downs, and
 * the toolbar and links. They check rows, the cart badge, banners, tracked actions and the list
 * stored on the server. The server is restarted after each test because these tests change its
 * data.
 */
package de.belvevel.lib.presentation.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.bitiba.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import shopserver.ShopServer;

public class WishListActivityTest extends ShopAppTest {

    /**
     * Saved lists and carts written by one test would otherwise be seen by the next.
     */
    @After
    public void restartServer() throws Exception {
        // each test starts from the shipped data
        server.stop();
        server = ShopServer.start();
    }

    /** The saved products screen, logged in through its login screen, with products saved on another device. */
    private Activity openLoggedIn() throws Exception {
        // The PUT replaces the saved list with 17 product ids. The server must answer 200 before
        // the screen loads, or the screen would read the old list.
        assertEquals(200, send("PUT", "v1/settings/sites/1/shop/savedProductsList",
                "{\"value\":[1001,1002,1003,1004,1005,1006,1007,1008,1009,9901,9902,9903,9904,9905,9906,9907,1010]}"));
        HomeActivity home = startAtHome();
        WishListActivity.start(home);
        Activity list = next(home);
        // A logged-out user is sent to login first; logIn completes it and returns to the list.
        logIn(list);
        return list;
    }

    private View row(Activity list, int position) {
        return itemAt(list.findViewById(R.id.recyclerview), position);
    }

    @Test
    public void loggedOutUserIsAskedToLogInAndCancellingClosesTheScreen() {
        HomeActivity home = startAtHome();
        WishListActivity.start(home);
        Activity list = next(home);
        // The screen asks for login as soon as it opens, so the next started activity is the login
        // screen.
        Activity login = next(list);
        assertTrue(login instanceof SSOLoginActivity);
        login.onBackPressed();
        // Delivers the cancelled login's result to the list, which reacts by finishing.
        returnResult(list, login);
        assertTrue(list.isFinishing());
    }

    @Test
    public void showsSavedProductsPageByPageWithFailuresAndRecommendations() throws Exception {
        Activity list = openLoggedIn();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The first page binds 12 rows: row 0 is the header, rows 1 to 9 are products and row 10
        // is the unavailable notice.
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        View first = row(list, 1);
        assertEquals("Wolf Pack Adult Chicken & Rice", text(first, R.id.title));
        assertEquals("3 variants", text(first, R.id.description));
        assertEquals("from 9,99 €", text(first, R.id.price));
        assertEquals(4.0f, ((RatingBar) first.findViewById(R.id.rb_product_rating)).getRating(), 0.01);
        // 17 ids were saved: the header counts 10 products and the notice reports 7 gone, 10 + 7 =
        // 17.
        assertEquals("7 saved products are no longer available", text(row(list, 10), R.id.notification_view_text));
        // scrolled to the end, the next page comes
        row(list, 11);
        waitFor(() -> rows.getAdapter().getItemCount() == 13);
        assertEquals("10 saved products", text(row(list, 0), R.id.search_result_amount));
        View recommendations = row(list, 12);
        // Row 12 holds the recommendations, and its title is only there once they have loaded.
        waitFor(() -> recommendations.findViewById(R.id.recommendations_title) != null);
        // asked for when the list was still empty, before the login
        assertEquals("Popular products", text(recommendations, R.id.recommendations_title));
    }

    private Activity openList() throws Exception {
        // Logs in with the 17 ids saved and waits until the first page's 12 rows are bound.
        Activity list = openLoggedIn();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        return list;
    }

    private static Menu menu(Activity list) {
        // Toolbar actions are triggered through this menu's performIdentifierAction rather than by
        // clicking views.
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
    }

    /** The variant row of the saved product at the position, its variants shown. */
    private View variant(Activity list, int position, int variant) {
        // Tapping the arrow expands the product's variant list, and the method waits until the
        // asked variant is bound.
        View product = row(list, position);
        product.findViewById(R.id.variant_arrow_icon).performClick();
        RecyclerView variants = product.findViewById(R.id.product_variant_list);
        waitFor(() -> variants.findViewHolderForAdapterPosition(variant) != null);
        return variants.findViewHolderForAdapterPosition(variant).itemView;
    }

    @Test
    public void selectModeDeletesTheCheckedProductsAndTracksIt() throws Exception {
        Activity list = openList();
        // action_delete enters select mode and shows a checkbox on each product row.
        menu(list).performIdentifierAction(R.id.action_delete, 0);
        CheckBox box = row(list, 1).findViewById(R.id.product_select_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        row(list, 2).findViewById(R.id.product_select_box).performClick();
        // action_delete_button removes the checked products. The tracked removal marks the end of
        // the request, so the server list is read only after it.
        menu(list).performIdentifierAction(R.id.action_delete_button, 0);
        waitFor(() -> MobileCore.trackedActions().stream()
                .anyMatch(hit -> hit.name.equals("app.saved_products.click: remove_from_saved_products")));
        // Rows 1 and 2 were ids 1001 and 1002, so the stored list now starts at 1003, and the old
        // row 2 product moves up to row 1.
        assertTrue(fetch("v1/settings/sites/1").contains("[1003,1004,1005,1006,1007,1008,1009,9901,"));
        assertEquals("Wolf Pack Wet Food Beef Mix", text(row(list, 1), R.id.title));
    }

    @Test
    public void productsCheckedBeforeSelectModeWasLeftAreNotDeleted() throws Exception {
        Activity list = openList();
        // select mode left once by the menu's cancel and once by a long press
        menu(list).performIdentifierAction(R.id.action_delete, 0);
        row(list, 1).findViewById(R.id.product_select_box).performClick();
        // A second action_delete leaves select mode and drops row 1's check. A long press
        // re-enters select mode, and another long press leaves it, dropping row 2's check.
        menu(list).performIdentifierAction(R.id.action_delete, 0);
        row(list, 1).findViewById(R.id.root_ll_view).performLongClick();
        row(list, 2).findViewById(R.id.product_select_box).performClick();
        row(list, 2).findViewById(R.id.root_ll_view).performLongClick();
        menu(list).performIdentifierAction(R.id.action_delete, 0);
        row(list, 3).findViewById(R.id.product_select_box).performClick();
        menu(list).performIdentifierAction(R.id.action_delete_button, 0);
        waitFor(() -> MobileCore.trackedActions().stream()
                .anyMatch(hit -> hit.name.equals("app.saved_products.click: remove_from_saved_products")));
        // Only row 3's check survives: 1003 is removed and the list reads 1001,1002,1004.
        assertTrue(fetch("v1/settings/sites/1").contains("[1001,1002,1004,"));
    }

    @Test
    public void productOpensItsPageAndItsVariantsExpandAndCollapse() throws Exception {
        Activity list = openList();
        View product = row(list, 1);
        View variants = product.findViewById(R.id.product_variant_list);
        // The arrow toggles the variant list between VISIBLE and GONE.
        product.findViewById(R.id.variant_arrow_icon).performClick();
        assertEquals(View.VISIBLE, variants.getVisibility());
        product.findViewById(R.id.variant_arrow_icon).performClick();
        assertEquals(View.GONE, variants.getVisibility());
        // A tap on the row body, not the arrow, opens the product page.
        product.findViewById(R.id.root_ll_view).performClick();
        assertTrue(next(list) instanceof ProductDetailActivity);
    }

    @Test
    public void variantQuantityByStepperOrDropDownChangesTheCartAndFailuresShowTheirBanners() throws Exception {
        Activity list = openList();
        // Takes variant 1 of the product in row 5. Its cart button puts 1 in the cart, and each
        // add_button tap raises the badge by one, up to 5.
        View variant = variant(list, 5, 1);
        variant.findViewById(R.id.cart_button).performClick();
        TextView badge = list.findViewById(R.id.badge_view);
        waitFor(() -> "1".equals(badge.getText().toString()));
        for (int i = 2; i <= 5; i++) {
            variant.findViewById(R.id.add_button).performClick();
            String count = String.valueOf(i);
            waitFor(() -> count.equals(badge.getText().toString()));
        }
        // one more than the 5 in stock
        variant.findViewById(R.id.add_button).performClick();
        TextView banner = list.findViewById(R.id.tv_ui_feedback_message);
        waitFor(() -> banner.isShown());
        // The stock is 5, so a sixth add is refused and the banner names the 5 that could be
        // added.
        assertEquals(list.getString(R.string.pdp_cart_ui_feedback_info, 5), banner.getText().toString());
        // tennis balls come in steps: the drop-down
        View balls = variant(list, 6, 0);
        balls.findViewById(R.id.cart_button).performClick();
        // An always-true condition lets pending work run once before the drop-down is used.
        waitFor(() -> true);
        ((Spinner) balls.findViewById(R.id.dropdown_input)).setSelection(3);
        waitFor(() -> "8".equals(badge.getText().toString()));
        // the shop takes the balls off sale: 400 ARTICLE_NOT_FOUND, the drop-down rolls back to the cart's 3
        server.withdraw(10061);
        ((Spinner) balls.findViewById(R.id.dropdown_input)).setSelection(4);
        waitFor(() -> list.getString(R.string.pdp_add_to_cart_error_article_not_found).equals(banner.getText().toString()));
        // After the failed change to position 4, the drop-down goes back to position 3, which
        // matches the cart.
        assertEquals(3, ((Spinner) balls.findViewById(R.id.dropdown_input)).getSelectedItemPosition());
        // the shop no longer knows the session (its cookie is gone): 404 shows the server error
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // With the cookies cleared, the stepper request on the first variant fails, and the banner
        // shows the server error text.
        variant.findViewById(R.id.remove_button).performClick();
        waitFor(() -> list.getString(R.string.search_server_error_view_text).equals(banner.getText().toString()));
    }

    @Test
    public void soldOutVariantsBellOpensTheStockReminderAndSuccessShowsTheDialog() throws Exception {
        Activity list = openList();
        // Variant 0 of the product in row 4 is sold out, so it shows a bell instead of a cart
        // button. The bell opens the stock reminder page for that product and variant.
        variant(list, 4, 0).findViewById(R.id.bell_btn).performClick();
        Activity reminder = next(list);
        assertEquals(server.baseUrl() + "stock-reminder/shop/dog_food/wet/1004?variant=10041", reminder.getIntent().getStringExtra("WEB_URL"));
        // The reminder reports success through the "isWebFeedbackSuccess" extra. When its result
        // is returned, the list shows a confirmation dialog.
        reminder.setResult(Activity.RESULT_OK, new Intent().putExtra("isWebFeedbackSuccess", true));
        reminder.finish();
        returnResult(list, reminder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolbarAndLinksGoWhereTheySayAndBackReturnsOk() throws Exception {
        Activity list = openList();
        // The cart and home actions each start their screen. The shipping cost link opens base +
        // "info/shipping" in the web screen.
        menu(list).performIdentifierAction(R.id.action_cart, 0);
        assertTrue(next(list) instanceof CartOverviewActivity);
        menu(list).performIdentifierAction(R.id.action_home, 0);
        assertTrue(next(list) instanceof HomeActivity);
        list.findViewById(R.id.tv_shippingCost_savedProduct).performClick();
        assertEquals(server.baseUrl() + "info/shipping", next(list).getIntent().getStringExtra("WEB_URL"));
        // Back sets RESULT_OK before finishing, so the opener can tell the list was left normally.
        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void emptyStateButtonOpensSearchAndTheErrorStateButtonReloads() throws Exception {
        HomeActivity home = startAtHome();
        WishListActivity.start(home);
        Activity list = next(home);
        logIn(list);
        // With nothing saved, row 0 is the empty state. Its reload_button carries the empty-state
        // label and opens the search home.
        TextView search = row(list, 0).findViewById(R.id.reload_button);
        waitFor(() -> list.getString(R.string.wish_list_empty_button).contentEquals(search.getText()));
        search.performClick();
        assertTrue(next(list) instanceof SearchHomeActivity);
        // saved on another device; then the shop can't be reached while the next page loads
        assertEquals(200, send("PUT", "v1/settings/sites/1/shop/savedProductsList",
                "{\"value\":[1001,1002,1003,1004,1005,1006,1007,1008,1009,9901,9902,9903,9904,9905,9906,9907,1010]}"));
        // Coming back to the list reloads it and picks up the 17 ids just written, which gives 12
        // rows.
        comeBackTo(list);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        // The port is kept so the server can come back at the base URL the app already uses.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        rows.scrollToPosition(11); // asks for the next page; the error state may hide the list before row 11 is bound
        View error = list.findViewById(R.id.notification_view);
        waitFor(error::isShown);
        assertEquals(list.getString(R.string.wish_list_error_title), text(error, R.id.notification_view_title));
        server = ShopServer.start(port);
        // The error view's reload button loads again. Afterwards the list is shown with at least
        // the first page, and row 1 holds the first product again.
        error.findViewById(R.id.reload_button).performClick();
        waitFor(() -> rows.isShown() && rows.getAdapter().getItemCount() >= 12);
        assertEquals("Wolf Pack Adult Chicken & Rice", text(row(list, 1), R.id.title));
    }
}
