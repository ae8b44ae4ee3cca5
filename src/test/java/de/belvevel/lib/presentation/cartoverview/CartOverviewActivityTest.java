/*
 * Robolectric tests of the cart overview, run against the test shop server. Each case first fills
 * the server-side cart through CartApi under the app's session, then opens the cart from home's
 * cart icon and waits for its rows. Changes made on screen are checked both in the UI and through
 * serverQuantity, which reads the cart straight from the server using the session's sid cookie.
 * Some cases stop the server and start it again on the same port to cover failure, rollback and
 * retry. The home field is shared by the helpers and set at the start of each case.
 */
package de.belvevel.lib.presentation.cartoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.test.platform.app.InstrumentationRegistry;
import app.ShopAppTest;
import app.cart.CartApi;
import app.media.UrlUtil;
import auth.session.WebCookieManager;
import com.adobe.marketing.mobile.MobileCore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.bitiba.R;
import java.io.InputStreamReader;
import java.net.URL;
import org.junit.Test;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartOverviewActivityTest extends ShopAppTest {
    /**
     * Set at the start of each test; openCart clicks its cart icon, so it must be assigned before
     * any openCart call.
     */
    private HomeActivity home;

    /** Puts articles (id, quantity pairs) into the shop session's cart through the app's cart client. */
    private void fillCart(int... idAndQuantity) {
        // Values are read in pairs, so the length must be even: (10012, 1, 10013, 1) adds one of
        // article 10012, then one of 10013.
        for (int i = 0; i < idAndQuantity.length; i += 2) {
            // A one-element array lets the anonymous callback set a flag that the waitFor lambda
            // can read, since captured locals must be effectively final.
            boolean[] done = new boolean[1];
            // addToCart takes the quantity before the article id, hence the swapped indices; every
            // call goes to site 1, the same site serverQuantity reads.
            new CartApi(1, app).addToCart(idAndQuantity[i + 1], idAndQuantity[i], false, new Callback<CartModel>() {
                public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                    done[0] = true;
                }

                public void onFailure(Call<CartModel> call, Throwable t) {
                    throw new AssertionError(t);
                }
            });
            // Each add waits for its response before the next starts, so the server receives them
            // in order.
            waitFor(() -> done[0]);
        }
    }

    /** The quantity of the article in the server's cart of the app's shop session (0 if none). */
    private int serverQuantity(int articleId) {
        String base = UrlUtil.Companion.getBaseUrl3();
        // The sid cookie set for the shop's base URL names the session whose cart the app uses.
        String sid = WebCookieManager.getCookieValue(WebCookieManager.getCookie2(base), "sid");
        // Reads the cart straight from the server, independent of anything the cart screen shows.
        try (InputStreamReader in = new InputStreamReader(new URL(base + "/cart/v1/sites/1/" + sid).openStream())) {
            for (JsonElement a : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject article = a.getAsJsonObject();
                if (article.get("id").getAsInt() == articleId) return article.get("quantity").getAsInt();
            }
            return 0;
        } catch (java.io.IOException e) {
            // Wrapping the IOException keeps the helper free of checked exceptions, so it can run
            // inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** Opens the cart from home's cart icon and waits until it shows the number of articles. */
    private Activity openCart(int articles) {
        home.findViewById(R.id.home_action_cart).performClick();
        Activity cart = next(home);
        // Rows load asynchronously; with 0 the condition can hold at once, as for an empty cart.
        waitFor(() -> rows(cart).getChildCount() == articles);
        return cart;
    }

    private static RecyclerView rows(Activity cart) {
        return cart.findViewById(R.id.articles_recycler_view);
    }

    private static long count(java.util.List<MobileCore.Hit> hits, String name) {
        // Counting by name lets tests compare before and after an action without caring about
        // earlier hits.
        return hits.stream().filter(h -> h.name.equals(name)).count();
    }

    @Test
    public void showsArticlesTotalsFeesAndCountryAndTracksEachResume() {
        home = startAtHome();
        fillCart(10012, 1, 10013, 1);
        Activity cart = openCart(2);
        assertEquals("Wolf Pack Adult Chicken & Rice", text(rows(cart).getChildAt(0), R.id.tv_productName));
        assertEquals("2 x 12 kg", text(rows(cart).getChildAt(1), R.id.tv_variantName));
        assertEquals("114,98 €", text(cart, R.id.subtotal_price));
        assertEquals("0,00 €", text(cart, R.id.shipping_price));
        assertEquals("2,50 €", text(cart, R.id.logistics_fee_price));
        // Grand total is subtotal plus shipping plus logistics fee: 114,98 + 0,00 + 2,50 = 117,48
        // €, shown both under the totals and in the bottom bar.
        assertEquals("117,48 €", text(cart, R.id.grand_total_price));
        assertEquals("117,48 €", text(cart, R.id.bottom_grand_total_price));
        assertEquals("Germany", text(cart, R.id.shipping_country_selector));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.view_pager_slider).getVisibility());
        // a guest gets the plain recommendations
        waitFor(() -> cart.findViewById(R.id.recommendations_title) != null);
        assertEquals("Popular products", text(cart, R.id.recommendations_title));
        // Counting before the pause makes the check independent of how many views the opening
        // tracked; one pause and resume must add exactly one.
        long views = count(MobileCore.trackedStates(), "app.checkout.overview");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        assertEquals(views + 1, count(MobileCore.trackedStates(), "app.checkout.overview"));
    }

    @Test
    public void plusMinusAndDropDownChangeTheServersCart() {
        home = startAtHome();
        fillCart(10052, 4, 10061, 1);
        Activity cart = openCart(2);
        View ball = rows(cart).getChildAt(0);
        ball.findViewById(R.id.add_button).performClick();
        // One add on 4 takes article 10052 to 5; the test waits until both the server and the
        // subtotal (40,44 €) agree.
        waitFor(() -> serverQuantity(10052) == 5 && text(cart, R.id.subtotal_price).equals("40,44 €"));
        ball.findViewById(R.id.add_button).performClick();
        // A second add leaves 5 in the field and on the server, and the feedback bar reports the
        // count instead.
        waitFor(() -> cart.findViewById(R.id.feedback_bar).getVisibility() == View.VISIBLE);
        assertEquals("Articles in your cart: 5", text(cart, R.id.feedback_text));
        assertEquals("5", text(ball, R.id.addremove_input));
        assertEquals(5, serverQuantity(10052));
        Spinner spinner = rows(cart).getChildAt(1).findViewById(R.id.dropdown_input);
        // Selecting position 3 sets the quantity to 3 on the server and the subtotal to 51,42 €.
        spinner.setSelection(3);
        waitFor(() -> serverQuantity(10061) == 3 && text(cart, R.id.subtotal_price).equals("51,42 €"));
        // The drop-down change is tracked as an add_to_cart action whose products string begins
        // with the given prefix.
        assertTrue(MobileCore.trackedActions().stream().anyMatch(h -> h.name.equals("app.checkout.overview.click: add_to_cart")
                && h.data.get("&&products").startsWith(";1006.0;;;event75=10.98|event76=2;")));

        // the shop takes the article off sale: 400 ARTICLE_NOT_FOUND, the drop-down rolls back
        server.withdraw(10061);
        ((Spinner) rows(cart).getChildAt(1).findViewById(R.id.dropdown_input)).setSelection(4);
        waitFor(() -> text(cart, R.id.feedback_text).equals(cart.getString(R.string.pdp_add_to_cart_error_article_not_found)));
        // After the error the drop-down returns to position 3, the last quantity the server
        // accepted.
        assertEquals(3, ((Spinner) rows(cart).getChildAt(1).findViewById(R.id.dropdown_input)).getSelectedItemPosition());

        // the shop no longer knows the session (its cookie is gone): 404, the quantity rolls back
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        rows(cart).getChildAt(0).findViewById(R.id.remove_button).performClick();
        // With the cookies gone the change fails with the server-error text, and the field keeps
        // showing 5.
        waitFor(() -> text(cart, R.id.feedback_text).equals(cart.getString(R.string.search_server_error_view_text)));
        assertEquals("5", text(rows(cart).getChildAt(0), R.id.addremove_input));
    }

    @Test
    public void aQuantityPastTheDropDownsStepsStillShowsItsRow() throws Exception {
        // the shop as shipped: a case before may have taken the article off sale
        int port = new URL(server.baseUrl()).getPort();
        // Restarting on the same port keeps the base URL the app already uses valid while
        // resetting the shop's data.
        server.stop();
        server = shopserver.ShopServer.start(port);
        home = startAtHome();
        fillCart(10061, 6);
        Activity cart = openCart(1);
        // Six of article 10061 goes past the drop-down's steps, yet the row still shows with its
        // variant and the server keeps 6.
        assertEquals("3 pack", text(rows(cart).getChildAt(0), R.id.tv_variantName));
        assertEquals(6, serverQuantity(10061));
    }

    @Test
    public void withoutTheShopAChangeRollsBackAndTheCartShowsItsFailureViewUntilRetried() throws Exception {
        home = startAtHome();
        fillCart(10052, 2);
        Activity cart = openCart(1);
        int port = new URL(server.baseUrl()).getPort();
        // The shop is stopped after the cart has loaded, so only the following change meets the
        // failure.
        server.stop();
        rows(cart).getChildAt(0).findViewById(R.id.add_button).performClick();
        waitFor(() -> text(cart, R.id.feedback_text).equals(cart.getString(R.string.search_server_error_view_text)));
        // The failed add rolls the field back to the quantity the server last held, 2.
        assertEquals("2", text(rows(cart).getChildAt(0), R.id.addremove_input));
        cart.finish();
        home.findViewById(R.id.home_action_cart).performClick();
        Activity failed = next(home);
        // Reopened while the shop is down, the cart shows its failure page instead of rows.
        waitFor(() -> text(failed, R.id.empty_state_info_text).equals(failed.getString(R.string.native_cart_fail_page_info)));
        // the shop is back (with its carts as shipped): retry loads the cart again
        server = shopserver.ShopServer.start(port);
        fillCart(10012, 1);
        // The retry button on the failure page reloads the cart in the same activity.
        failed.findViewById(R.id.empty_state_button).performClick();
        waitFor(() -> rows(failed).getChildCount() == 1);
        assertEquals("Wolf Pack Adult Chicken & Rice", text(rows(failed).getChildAt(0), R.id.tv_productName));
    }

    @Test
    public void removeFromMenuThenUndo() {
        home = startAtHome();
        fillCart(10012, 2, 10071, 1);
        Activity cart = openCart(2);
        rows(cart).getChildAt(1).findViewById(R.id.iv_contextMenu).performClick();
        ListView menu = find(topWindow(), ListView.class);
        // Position 1 of the row's context menu removes the article.
        shadowOf(menu).performItemClick(1);
        waitFor(() -> serverQuantity(10071) == 0 && rows(cart).getChildCount() == 1);
        RecyclerView messages = cart.findViewById(R.id.rv_message_information);
        assertEquals("Chewmaster Nylon Bone was removed from your cart.", text(messages.getChildAt(0), R.id.txt_message_info_title));
        // Undo puts the article back with its former quantity of 1 and restores the row.
        messages.getChildAt(0).findViewById(R.id.btn_undo).performClick();
        waitFor(() -> serverQuantity(10071) == 1 && rows(cart).getChildCount() == 2);
    }

    @Test
    public void moveToWishlistAsGuestSignsInFirst() throws Exception {
        home = startAtHome();
        fillCart(10012, 1, 10071, 1);
        Activity cart = openCart(2);
        rows(cart).getChildAt(1).findViewById(R.id.iv_contextMenu).performClick();
        // Position 0 moves the article to the wishlist; as a guest this first needs a sign-in,
        // which logIn completes before the move goes through.
        shadowOf(find(topWindow(), ListView.class)).performItemClick(0);
        logIn(cart);
        waitFor(() -> serverQuantity(10071) == 0 && rows(cart).getChildCount() == 1);
        assertEquals("The article was moved to your saved products.", text(cart, R.id.feedback_text));
        // The saved products are read from the account's settings on the server, which must now
        // list the moved product.
        assertTrue(fetch("v1/settings/sites/1").contains("[1007]"));
    }

    @Test
    public void tapOnArticleOpensItsProductPage() {
        home = startAtHome();
        fillCart(10012, 1);
        Activity cart = openCart(1);
        rows(cart).getChildAt(0).performClick();
        android.content.Intent pdp = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), pdp.getComponent().getClassName());
        // The row hands its product number to the product page as a string extra.
        assertEquals("1001", pdp.getStringExtra("SHOP_PRODUCT_NUMBER"));
    }

    @Test
    public void couponSheetAppliesValidCodeRejectsUnknownAndChipRemovesIt() {
        home = startAtHome();
        fillCart(10012, 1);
        Activity cart = openCart(1);
        cart.findViewById(R.id.txt_apply_now).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText code = sheet.findViewById(R.id.editText_enter_coupon);
        View apply = sheet.findViewById(R.id.btn_apply_coupon);
        code.setText("NO");
        // A two-character code keeps the apply button disabled.
        assertTrue(!apply.isEnabled());
        code.setText("NOPE1");
        apply.performClick();
        RecyclerView messages = cart.findViewById(R.id.rv_message_information);
        waitFor(() -> messages.getChildCount() > 0);
        // An unknown code is reported in the cart's message list.
        assertEquals("The coupon code NOPE1 does not exist.", text(messages.getChildAt(0), R.id.txt_message_info_title));
        cart.findViewById(R.id.txt_apply_now).performClick();
        android.app.Dialog sheet2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) sheet2.findViewById(R.id.editText_enter_coupon)).setText("WELCOME5");
        sheet2.findViewById(R.id.btn_apply_coupon).performClick();
        RecyclerView chips = cart.findViewById(R.id.rv_coupons_code);
        waitFor(() -> !sheet2.isShowing() && chips.getChildCount() == 1);
        assertEquals("Welcome discount", text(chips.getChildAt(0), R.id.txt_title_discount));
        assertEquals("-5,00 €", text(chips.getChildAt(0), R.id.tx_price_discount));
        // WELCOME5 closes the sheet and adds a chip worth -5,00 €, so the grand total drops to
        // 38,98 €.
        assertEquals("38,98 €", text(cart, R.id.grand_total_price));
        chips.getChildAt(0).performClick();
        // Tapping the chip removes the coupon, and the total returns to 38,98 + 5,00 = 43,98 €.
        waitFor(() -> text(cart, R.id.grand_total_price).equals("43,98 €"));
    }

    @Test
    public void guestPicksDeliveryCountryAndFeesChange() {
        home = startAtHome();
        fillCart(10012, 1);
        Activity cart = openCart(1);
        cart.findViewById(R.id.shipping_country_selector).performClick();
        ListView countries = find(topWindow(), ListView.class);
        // A guest can pick from four delivery countries, Germany first and Austria second.
        assertEquals(4, countries.getCount());
        assertEquals("Germany", ((shipping.country.CountryModel) countries.getItemAtPosition(0)).getCountry());
        assertEquals("Austria", ((shipping.country.CountryModel) countries.getItemAtPosition(1)).getCountry());
        shadowOf(countries).performItemClick(1);
        waitFor(() -> text(cart, R.id.shipping_country_selector).equals("Austria"));
        // Austria brings a 5,99 € shipping price and a 1,99 € payment fee into the grand total.
        assertEquals("5,99 €", text(cart, R.id.shipping_price));
        assertEquals("1,99 €", text(cart, R.id.payment_fee_price));
        assertEquals("47,97 €", text(cart, R.id.grand_total_price));
    }

    @Test
    public void feeRowsOpenTheirInfoSheets() {
        home = startAtHome();
        fillCart(10013, 1);
        Activity cart = openCart(1);
        cart.findViewById(R.id.logistics_fee_layout).performClick();
        android.app.Dialog charge = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // For article 10013 the logistics sheet shows one line: its weight, quantity 1 and the
        // same 2,50 € as the sheet's total.
        assertEquals("24.8 Kg", ((TextView) charge.findViewById(R.id.tv_service_charge_amount)).getText().toString());
        assertEquals("1x", ((TextView) charge.findViewById(R.id.tx_service_charge_quantity)).getText().toString());
        assertEquals("2,50 €", ((TextView) charge.findViewById(R.id.tx_service_charge_price)).getText().toString());
        assertEquals("2,50 €", ((TextView) charge.findViewById(R.id.tv_final_total_service_charge)).getText().toString());
        assertEquals(1, ((RecyclerView) charge.findViewById(R.id.rv_service_charge)).getAdapter().getItemCount());
        cart.findViewById(R.id.shipping_country_selector).performClick();
        shadowOf(find(topWindow(), ListView.class)).performItemClick(1);
        // The payment fee row only appears once a country with such a fee is picked, so the test
        // switches to Austria and waits for it.
        waitFor(() -> cart.findViewById(R.id.payment_fee_layout).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.payment_fee_name).performClick();
        android.app.Dialog payment = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Payment on delivery", ((TextView) payment.findViewById(R.id.tv_dialogTitle)).getText().toString());
    }

    @Test
    public void checkoutButtonsOpenWebCheckoutAndTheStickyBarShowsWhileTheTopOneIsOffScreen() {
        home = startAtHome();
        fillCart(10012, 1);
        Activity cart = openCart(1);
        for (int button : new int[] {R.id.checkout_button, R.id.bottom_checkout_button}) {
            cart.findViewById(button).performClick();
            // Both checkout buttons open the web checkout preview through the WEB_URL extra.
            assertEquals(server.baseUrl() + "checkout/preview", shadowOf(cart).getNextStartedActivity().getStringExtra("WEB_URL"));
        }
        // the sticky bar shows while the checkout button under the totals is off screen, and hides when it scrolls into view
        View sticky = cart.findViewById(R.id.bottom_container);
        // The clock is advanced so pending layout and scroll callbacks run before the visibility
        // is checked.
        advance(300);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        int[] at = new int[2];
        cart.findViewById(R.id.fix_checkoutButtonLayout).getLocationInWindow(at);
        ((androidx.core.widget.NestedScrollView) cart.findViewById(R.id.cart_scroll_view)).scrollBy(0, at[1] - 100);
        advance(200);
        assertEquals(View.GONE, sticky.getVisibility());
    }

    @Test
    public void closingACartMessageRemovesAndTracksItAndTheBannerSliderTurnsUntilPaused() {
        home = startAtHome();
        fillCart(10012, 1);
        Activity cart = openCart(1);
        cart.findViewById(R.id.txt_apply_now).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) sheet.findViewById(R.id.editText_enter_coupon)).setText("SUMMER20");
        sheet.findViewById(R.id.btn_apply_coupon).performClick();
        RecyclerView messages = cart.findViewById(R.id.rv_message_information);
        waitFor(() -> messages.getChildCount() == 1);
        messages.getChildAt(0).findViewById(R.id.imv_cross).performClick();
        waitFor(() -> messages.getChildCount() == 0);
        // Closing is tracked as the latest action and names the message's code, here the
        // expired-coupon message that SUMMER20 produced.
        MobileCore.Hit closed = MobileCore.trackedActions().get(MobileCore.trackedActions().size() - 1);
        assertEquals("app.cart.click: close_message", closed.name);
        assertEquals("general_coupon_expired", closed.data.get("basket.message"));
        // below free delivery the slider holds two banners and turns a page every 3 s, not while paused
        ViewPager2 slider = cart.findViewById(R.id.view_pager_slider);
        int page = slider.getCurrentItem();
        advance(3000);
        // After 3000 ms the slider has moved exactly one page.
        assertEquals(page + 1, slider.getCurrentItem());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart);
        advance(6000);
        // While paused, 6000 ms pass without another turn.
        assertEquals(page + 1, slider.getCurrentItem());
    }

    @Test
    public void signedInCartShowsEmptyStateByPetTypeRecommendationsAndDeliveryCountry() {
        home = startAtHome();
        // Starts the sign-in screen from home; logIn then completes it before the cart is opened.
        de.belvevel.lib.presentation.login.SSOLoginActivity.Companion.startLogin(home, false, null, null);
        logIn(home);
        Activity empty = openCart(0);
        waitFor(() -> empty.findViewById(R.id.empty_state_layout).getVisibility() == View.VISIBLE);
        // A signed-in empty cart shows the dog image, which Robolectric reports through the
        // resource the drawable was created from.
        assertEquals(R.drawable.cart_empty_dog, shadowOf(((android.widget.ImageView) empty.findViewById(R.id.empty_state_image)).getDrawable()).getCreatedFromResId());
        waitFor(() -> empty.findViewById(R.id.recommendations_title) != null);
        assertEquals("Recommended for your pet", text(empty, R.id.recommendations_title));
        empty.findViewById(R.id.empty_state_button).performClick();
        // The empty state's button leads to the search start screen.
        assertEquals(SearchHomeActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        fillCart(10012, 1);
        Activity cart = openCart(1);
        // Once the signed-in cart has an article, it shows the delivery country name, Germany.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.delivery_country_name).getVisibility());
        assertEquals("Germany", text(cart, R.id.delivery_country_name));
    }
}
