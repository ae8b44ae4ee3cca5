/*
 * Covers the reorder screen, which lists articles from the signed-in customer's past orders and
 * drives the cart from them. openSignedIn starts the screen from home and logs in when it asks.
 * The tests check the list and its cart, grid and link controls, the voucher and stock-reminder
 * controls, and the error and empty outcomes. For those two outcomes the reorder screen finishes
 * and hands over to a follow-up screen whose action button either retries or opens the order
 * overview.
 */
package de.belvevel.lib.presentation.reorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import app.cart.CartManager;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.bitiba.R;
import org.junit.Test;

public class ReorderVariantActivityTest extends ShopAppTest {
    /** The reorder screen from home, signed in through the login it asks for first. */
    private Activity openSignedIn() {
        HomeActivity home = startAtHome();
        // The screen is started through its companion, and the login it asks for becomes the next
        // activity before the list appears.
        ReorderVariantActivity.Companion.start(home);
        Activity reorder = next(home);
        logIn(reorder);
        return reorder;
    }

    @Test
    public void signsInThenListsPastArticlesWhoseCartControlsChangeTheCart() {
        Activity reorder = openSignedIn();
        RecyclerView list = reorder.findViewById(R.id.reorder_list);
        waitFor(() -> list.getChildCount() > 0);
        // newest order first, each article once
        assertEquals(6, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Wolf Pack Adult Chicken & Rice", ((TextView) first.findViewById(R.id.tv_product_title)).getText().toString());
        assertEquals("12 kg", ((TextView) first.findViewById(R.id.tv_product_description)).getText().toString());
        first.findViewById(R.id.cart_button).performClick();
        // The cart's quantity for key 10012 must reach 1 after a single tap on the first article's
        // cart button.
        waitFor(() -> Integer.valueOf(1).equals(CartManager.getInstance().getCartQuantities().get(10012)));
        reorder.findViewById(R.id.grid_view_toggle).performClick();
        // The toggle swaps the layout manager, so the list must lay out again before its first
        // cell can be tapped.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent pdp = shadowOf(reorder).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), pdp.getComponent().getClassName());
        reorder.findViewById(R.id.action_button).performClick();
        Intent overview = shadowOf(reorder).getNextStartedActivity();
        // The action button opens the shared web screen on the shop's reorder page.
        assertEquals(BaseWebActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(server.baseUrl() + "reorder", overview.getStringExtra("WEB_URL"));
        reorder.findViewById(R.id.legal_content_text).performClick();
        assertEquals(server.baseUrl() + "info/shipping", shadowOf(reorder).getNextStartedActivity().getStringExtra("WEB_URL"));
    }

    @Test
    public void theVoucherBoxGoesWithTheCartChangeAndASoldOutArticlesBellOpensTheStockReminder() {
        Activity reorder = openSignedIn();
        RecyclerView list = reorder.findViewById(R.id.reorder_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // the oldest order: cat food with a 10 % voucher, and a puppy menu that is sold out
        View catFood = itemAt(list, 4);
        assertEquals("Purrfect Indoor Cat Dry Food", ((TextView) catFood.findViewById(R.id.tv_product_title)).getText().toString());
        // The voucher box is ticked before the article goes into the cart, so the voucher travels
        // with that cart change.
        catFood.findViewById(R.id.checkbox_voucherDiscount).performClick();
        catFood.findViewById(R.id.cart_button).performClick();
        // the server's cart answers with the voucher applied to the line
        waitFor(() -> Boolean.TRUE.equals(CartManager.getInstance().getVoucherStates().get(10082)));
        // The sold-out article at position 5 shows a bell instead of normal cart controls. Its URL
        // carries both the product path and the variant.
        itemAt(list, 5).findViewById(R.id.bell_btn).performClick();
        assertEquals(server.baseUrl() + "stock-reminder/shop/dog_food/wet/1004?variant=10041", shadowOf(reorder).getNextStartedActivity().getStringExtra("WEB_URL"));
    }

    @Test
    public void aFailedLoadOpensTheErrorScreenWhoseButtonTriesAgain() throws Exception {
        HomeActivity home = startAtHome();
        // Logging in from home first means the reorder screen will not ask for a login before it
        // fails to load.
        de.belvevel.lib.presentation.login.SSOLoginActivity.Companion.startLogin(home, false, null, null);
        logIn(home);
        // The port is kept so the server can be restarted at the same base URL the app already
        // uses.
        int port = new java.net.URL(server.baseUrl()).getPort();
        server.stop();
        ReorderVariantActivity.Companion.start(home);
        Activity reorder = next(home);
        // The failed load replaces the reorder screen with an error screen and finishes the
        // reorder screen.
        Activity failed = next(reorder);
        assertTrue(reorder.isFinishing());
        assertEquals(failed.getString(R.string.reorder_error_title), ((TextView) failed.findViewById(R.id.titleText)).getText().toString());
        // The server is back on the same port before the retry, so a retry that reaches it can
        // load.
        server = shopserver.ShopServer.start(port);
        failed.findViewById(R.id.actionButton).performClick();
        // Retrying starts the reorder screen again and finishes the error screen.
        assertEquals(ReorderVariantActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void aCustomerWithoutOrdersGetsTheEmptyScreenWhichOpensTheOrderOverview() {
        HomeActivity home = startAtHome();
        ReorderVariantActivity.Companion.start(home);
        Activity reorder = next(home);
        // This account has no past orders, so after login the reorder screen gives way to the
        // empty screen.
        logIn(reorder, "max.new@example.com", "Welcome456!");
        Activity empty = next(reorder);
        assertTrue(reorder.isFinishing());
        assertEquals(empty.getString(R.string.reorder_empty_title), ((TextView) empty.findViewById(R.id.titleText)).getText().toString());
        empty.findViewById(R.id.actionButton).performClick();
        assertEquals(server.baseUrl() + "reorder", shadowOf(empty).getNextStartedActivity().getStringExtra("WEB_URL"));
        assertTrue(empty.isFinishing());
    }
}
