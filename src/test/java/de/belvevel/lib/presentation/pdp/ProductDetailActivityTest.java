/*
 * Robolectric tests cover the product detail page against the local shop server. Each test opens a
 * product through ProductDetailActivity.start from the home screen and waits until the title, the
 * reviews or their empty state, and the article rows have loaded. It then works one part of the
 * page: article rows and the cart, the picture strip, the tabs, reviews, stock reminders, saved
 * products, recommendations, the comparison table and the toolbar. Helpers find views by id or by
 * type in a view tree, read the latest dialog's text, and fetch the server's cart through the
 * app's session cookie. They also pass a finished screen's result back by hand and wait with the
 * clock moving.
 */
package de.belvevel.lib.presentation.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.ShopAppTest;
import auth.session.WebCookieManager;
import app.media.UrlUtil;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailActivityTest extends ShopAppTest {
    /**
     * The path keeps its leading slash; it is cut with substring(1) wherever it is appended to
     * server.baseUrl(), which ends in a slash.
     */
    private static final String PATH = "/shop/dog_food/dry/1001";

    /** Starts the app and opens product 1001 as a search result does. */
    private Activity open() {
        HomeActivity home = startAtHome();
        // The web address joins the two, e.g. baseUrl + "shop/dog_food/dry/1001".
        ProductDetailActivity.start(home, "1001", PATH, server.baseUrl() + PATH.substring(1), "/shop/dog_food/dry");
        return loaded(next(home));
    }

    /** Waits until the product page shows its product, its reviews and the rows of its details tab. */
    private Activity loaded(Activity pdp) {
        // All three must hold in the same check: a title, a review row or the shown empty state,
        // and at least one article row.
        waitFor(() -> this.<TextView>view(pdp, R.id.product_title_id).length() > 0
                && (this.<RecyclerView>view(pdp, R.id.rv_reviews).getChildCount() > 0 || view(pdp, R.id.empty_state_view_id).isShown())
                && this.<RecyclerView>view(pdp, R.id.product_variant_list).getChildCount() > 0);
        return pdp;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity a, int id) {
        // The caller chooses T; a wrong T fails with a ClassCastException where the result is
        // used.
        return (T) a.findViewById(id);
    }

    private View row(Activity pdp, int index) {
        // Idling the main looper first lets pending list updates be laid out; getChildAt gives
        // null for an index past the attached rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return this.<RecyclerView>view(pdp, R.id.product_variant_list).getChildAt(index);
    }

    /**
     * The search is depth first and puts each view before its children, with the root itself
     * included, so get(0) is the first match in that order.
     */
    private static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static WebView web(View tab) {
        // Throws IndexOutOfBoundsException if the tree holds no WebView.
        return all(tab, WebView.class).get(0);
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or it is hidden; otherwise all its texts are joined
        // without separators, so a contains check may match across two views.
        return dialog == null || !dialog.isShowing() ? "" : all(dialog.getWindow().getDecorView(), TextView.class).stream()
                .map(t -> t.getText().toString()).reduce("", String::concat);
    }

    /** The server's cart of the app's shop session. */
    private String serverCart() throws Exception {
        // The session id is the sid cookie stored for the app's base URL; the cart of site 1 for
        // that session is fetched and returned as the raw body.
        String sid = WebCookieManager.getCookieValue(WebCookieManager.getCookie2(UrlUtil.Companion.getBaseUrl3()), "sid");
        return new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "cart/v1/sites/1/" + sid).build())
                .execute().body().string();
    }

    private static boolean tracked(List<MobileCore.Hit> hits, String name) {
        return hits.stream().anyMatch(h -> h.name.equals(name));
    }

    /** Waits until the activity finishes and hands its result to the one that started it, as Android does. */
    private void finishTo(Activity from, Activity to) {
        waitFor(from::isFinishing);
        // Robolectric does not deliver activity results by itself, so the finished screen's
        // intent, code and data are handed to the starting one, and the looper is idled so it
        // handles them.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits as waitFor does, with the main looper's clock running on (for animations). */
    private void waitAnimated(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first moves the clock on by 50, so an animation can progress between
            // checks.
            advance(50);
            return condition.getAsBoolean();
        });
    }

    /** Taps a view the customer sees. */
    private static void click(View v) {
        // Asserting isShown keeps the test from pressing a view the customer could not see.
        assertTrue(v.isShown());
        v.performClick();
    }

    private static void tap(View v) {
        // A lone ACTION_UP goes through the view's touch handling rather than its click listener.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void selectTab(Activity pdp, int index) {
        this.<TabLayout>view(pdp, R.id.tab_layout).getTabAt(index).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String startedUrl(Activity from) {
        // Consumes the next started intent; a NullPointerException follows if nothing was started.
        return shadowOf(from).getNextStartedActivity().getStringExtra("WEB_URL");
    }

    @Test
    public void opensProductWithPicturesTitleRatingTabsAndBonusBoxAndTracksIt() {
        Activity pdp = open();
        // The counter shows the first of the three pictures.
        assertEquals("1/3", text(pdp.getWindow().getDecorView(), R.id.image_lbl_count));
        assertEquals("Wolf Pack Adult Chicken & Rice", text(pdp.getWindow().getDecorView(), R.id.product_title_id));
        assertEquals(4.0f, this.<RatingBar>view(pdp, R.id.product_rating).getRating(), 0.01);
        assertEquals("(3)", text(pdp.getWindow().getDecorView(), R.id.total_ratings));
        TabLayout tabs = view(pdp, R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The tab order fixes the indexes used with selectTab below: 1 description, 2 reviews, 3
        // ingredients, 4 feeding guide.
        assertEquals(List.of("Details", "Description", "Reviews", "Ingredients", "Feeding guide"), titles);
        assertEquals(View.VISIBLE, view(pdp, R.id.bonus_points_promotion_box).getVisibility());
        assertTrue(MobileCore.trackedStates().stream().anyMatch(h -> h.name.equals("app.native_pdp")
                && h.data.get("&&products").contains("1001") && "normal".equals(h.data.get("app.origin"))));

        // The server knows no product 9999, so the page shows an error whose positive button
        // finishes it.
        ProductDetailActivity.start(pdp, "9999", "/shop/dog_food/9999", server.baseUrl() + "shop/dog_food/9999", "/shop/dog_food");
        Activity missing = next(pdp);
        waitFor(() -> dialogText().contains("Something went wrong"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(missing::isFinishing);
    }

    @Test
    public void articleCartControlsChangeTheServersCartAndTheBadge() throws Exception {
        Activity pdp = open();
        // Row 0 is the 2 kg article, row 1 a reduced one and row 2 one with a voucher.
        assertEquals("2 kg", text(row(pdp, 0), R.id.variant_title));
        assertEquals("9,99 €", text(row(pdp, 0), R.id.variant_price));
        // The unit price follows from the price, e.g. 9,99 € for 2 kg is 4,995 € per kg, shown as
        // 5,00 €.
        assertEquals("(5,00 € / kg)", text(row(pdp, 0), R.id.unit_price));
        assertTrue(text(row(pdp, 1), R.id.nonreduce_price).startsWith("44,99 €"));
        assertTrue(text(row(pdp, 1), R.id.variant_price).startsWith("39,99 €"));
        assertEquals("Apply 5% voucher", text(row(pdp, 2), R.id.checkbox_voucherDiscount));
        assertEquals(View.VISIBLE, row(pdp, 0).findViewById(R.id.bonus_points_tag).getVisibility());

        TextView badge = pdp.findViewById(R.id.badge_view);
        // The cart button puts in the first piece, then the row offers add and remove.
        click(row(pdp, 0).findViewById(R.id.cart_button));
        waitFor(() -> "1".contentEquals(badge.getText()));
        click(row(pdp, 0).findViewById(R.id.add_button));
        waitFor(() -> "2".contentEquals(badge.getText()));
        assertEquals("2", text(row(pdp, 0), R.id.addremove_input));
        // (?s) lets the pattern cross lines; [^}]* keeps the quantity in the same object as
        // article 10011.
        assertTrue(serverCart().matches("(?s).*\"id\":10011,[^}]*\"quantity\":2.*"));
        click(row(pdp, 0).findViewById(R.id.remove_button));
        waitFor(() -> "1".contentEquals(badge.getText()));
        click(row(pdp, 0).findViewById(R.id.remove_button));
        // At zero the badge is hidden rather than showing 0.
        waitFor(() -> badge.getVisibility() == View.GONE);
        // The row falls back to its cart button once the article has left the cart.
        assertTrue(row(pdp, 0).findViewById(R.id.cart_button) != null);
        assertTrue(!serverCart().contains("\"id\":10011"));

        // a voucher ticked before its article is in the cart stays ticked and goes with the add
        click(row(pdp, 2).findViewById(R.id.checkbox_voucherDiscount));
        click(row(pdp, 0).findViewById(R.id.cart_button));
        waitFor(() -> "1".contentEquals(badge.getText()));
        // The label changes once the article with the ticked voucher is in the cart.
        assertEquals("5% voucher applied", text(row(pdp, 2), R.id.checkbox_voucherDiscount));
        click(row(pdp, 2).findViewById(R.id.cart_button));
        waitFor(() -> "2".contentEquals(badge.getText()));
        assertTrue(serverCart().contains("\"voucherApplied\":true"));
    }

    @Test
    public void dropDownSetsQuantityAndAboveTheMaximumABannerSaysSo() throws Exception {
        Activity first = open();
        // tennis balls come in steps: the drop-down
        ProductDetailActivity.start(first, "1006", "/shop/dog_toys/balls/1006", server.baseUrl() + "shop/dog_toys/balls/1006", "/shop/dog_toys/balls");
        Activity balls = loaded(next(first));
        click(row(balls, 0).findViewById(R.id.cart_button));
        // The first add must be laid out before the row offers its drop-down.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) row(balls, 0).findViewById(R.id.dropdown_input)).setSelection(3);
        waitFor(() -> "3".contentEquals(this.<TextView>view(balls, R.id.badge_view).getText()));
        assertTrue(serverCart().matches("(?s).*\"id\":10061,[^}]*\"quantity\":3.*"));

        // five large rubber balls are in stock
        ProductDetailActivity.start(balls, "1005", "/shop/dog_toys/balls/1005", server.baseUrl() + "shop/dog_toys/balls/1005", "/shop/dog_toys/balls");
        Activity ball = loaded(next(balls));
        TextView badge = ball.findViewById(R.id.badge_view);
        // The cart already holds the 3 balls, so the first add makes the badge 4.
        click(row(ball, 1).findViewById(R.id.cart_button));
        // Each pass waits for the count, then adds one: at 4 there is one ball of this article, at
        // 8 there are five, and the last add asks for a sixth above the stock.
        for (int count = 4; count <= 8; count++) {
            String expected = String.valueOf(count);
            waitFor(() -> expected.contentEquals(badge.getText()));
            click(row(ball, 1).findViewById(R.id.add_button));
        }
        waitFor(() -> view(ball, R.id.ui_feedback_banner).getVisibility() == View.VISIBLE);
        // The banner reports the five that stay in the cart.
        assertEquals("Articles in your cart: 5", text(ball.getWindow().getDecorView(), R.id.tv_ui_feedback_message));
    }

    @Test
    public void deliveryDisclaimerBonusBoxAndCustomerPicturesOpenTheirPages() {
        Activity pdp = open();
        // The base URL without its trailing slash, for pages whose paths start with a slash.
        String web = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        click(view(pdp, R.id.estimated_delivery_date));
        assertEquals(web + "/info/shipping", startedUrl(pdp));
        click(view(pdp, R.id.img_disclaimer));
        assertEquals(server.baseUrl() + "info/food-declaration", startedUrl(pdp));
        click(view(pdp, R.id.bonus_points_promotion_box));
        assertEquals(web + "/bonuspoints", startedUrl(pdp));
        tap(view(pdp, R.id.customer_picture_view_id));
        // The customer pictures view reacts to touch, so tap is used instead of click.
        assertEquals(web + "/customer-pictures" + PATH, startedUrl(pdp));
    }

    @Test
    public void pictureOpensThePhotoPreviewAndVideoTheYoutubePlayer() {
        Activity pdp = open();
        RecyclerView pictures = view(pdp, R.id.recycler_view);
        // Scrolling and idling lays out the holder; findViewHolderForAdapterPosition gives null
        // for a position not laid out.
        pictures.scrollToPosition(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The preview is a framework DialogFragment, so it is found in the activity's framework
        // fragment manager by its tag.
        android.app.DialogFragment preview = (android.app.DialogFragment) pdp.getFragmentManager().findFragmentByTag("SlideShow");
        // The preview opens at the tapped second picture of three.
        assertTrue(all(preview.getView(), TextView.class).stream().anyMatch(t -> "2/3".contentEquals(t.getText())));

        pictures.scrollToPosition(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The third item is a video and opens its own screen instead of the preview.
        click(pictures.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView));
        Activity video = next(pdp);
        assertEquals("ZappVideoWebview", video.getClass().getSimpleName());
        assertTrue(shadowOf(web(video.getWindow().getDecorView())).getLastLoadData().data
                .contains("https://www.youtube.com/embed/wolfpack-adult-1"));
    }

    @Test
    public void descriptionShowsHtmlWithVideosAndOpensPdfWebAndProductLinks() {
        Activity pdp = open();
        selectTab(pdp, 1);
        WebView description = web(view(pdp, R.id.webview_pdp_description));
        // The description comes in as HTML through loadDataWithBaseURL, not as a URL.
        String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Chicken as the first ingredient"));
        assertTrue(html.contains("<iframe") && html.contains("https://www.youtube.com/embed/wolfpack-adult-1"));

        TextView pdf = (TextView) this.<ViewGroup>view(pdp, R.id.document_container).getChildAt(0);
        assertTrue(pdf.getText().toString().startsWith("Analysis certificate"));
        click(pdf);
        // The PDF opens in an outside viewer through an intent carrying its address and the PDF
        // MIME type.
        Intent viewer = shadowOf(pdp).getNextStartedActivity();
        assertEquals(server.baseUrl() + "docs/1001-analysis.pdf", viewer.getData().toString());
        assertEquals("application/pdf", viewer.getType());

        // A product link in the description opens that product's page instead of loading in the
        // WebView.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, server.baseUrl() + "shop/dog_food/dry/1002");
        assertEquals("1002", shadowOf(pdp).getNextStartedActivity().getStringExtra("SHOP_PRODUCT_NUMBER"));

        // Other shop links open a separate web screen.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, server.baseUrl() + "info/feeding-advice");
        Activity page = next(pdp);
        WebView pageWeb = web(page.getWindow().getDecorView());
        assertEquals(server.baseUrl() + "info/feeding-advice", shadowOf(pageWeb).getLastLoadedUrl());
        // the page loads, then the customer follows a link on it
        shadowOf(pageWeb).pushEntryToHistory(server.baseUrl() + "info/feeding-advice");
        shadowOf(pageWeb).pushEntryToHistory(server.baseUrl() + "info/shipping");
        // With history, back goes back inside the WebView and the screen stays open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(server.baseUrl() + "info/feeding-advice", pageWeb.getUrl());
        assertTrue(!page.isFinishing());
        // Back at the first page there is no history left, so the same key finishes the screen.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void reviewsShowSummaryAndListAndWriteAReviewThanksTheCustomer() {
        Activity pdp = open();
        // Tapping the rating switches the pager to the reviews tab, index 2.
        tap(view(pdp, R.id.product_rating));
        assertEquals(2, this.<ViewPager>view(pdp, R.id.tab_pager).getCurrentItem());
        View tab = pdp.getWindow().getDecorView();
        assertEquals("4.0", text(tab, R.id.tv_average_rating));
        assertEquals("3 ratings", text(tab, R.id.tv_total_ratings));
        RecyclerView reviews = view(pdp, R.id.rv_reviews);
        assertEquals("Anna", text(reviews.getChildAt(0), R.id.tv_customer_name));
        assertEquals("03.05.24", text(reviews.getChildAt(0), R.id.tv_review_date));
        assertEquals("Lena", text(reviews.getChildAt(2), R.id.tv_customer_name));
        RecyclerView histogram = view(pdp, R.id.rv_reviews_summary);
        // The summary histogram has five rows.
        assertEquals(5, histogram.getChildCount());

        click(view(pdp, R.id.txt_opinion_disclaimer));
        assertEquals(server.baseUrl().substring(0, server.baseUrl().length() - 1) + "/info/reviews", startedUrl(pdp));
        click(view(pdp, R.id.btn_write_review));
        Activity form = next(pdp);
        WebView formWeb = web(form.getWindow().getDecorView());
        assertEquals(server.baseUrl() + "review-form" + PATH, shadowOf(formWeb).getLastLoadedUrl());
        // The form navigating to the product with feedbackThanks=true is what makes it finish.
        shadowOf(formWeb).getWebViewClient().shouldOverrideUrlLoading(formWeb, server.baseUrl() + PATH.substring(1) + "?feedbackThanks=true");
        finishTo(form, pdp);
        // The thanks appear on the product page once it gets the form's result.
        waitFor(() -> dialogText().contains("Thank you!"));
    }

    @Test
    public void ingredientsShowTextAndTheChosenArticlesComponents() {
        Activity first = open();
        selectTab(first, 3);
        assertTrue(shadowOf(web(view(first, R.id.webview_pdp_ingredients))).getLastLoadDataWithBaseURL().data.contains("Chicken (30%)"));
        ProductDetailActivity.start(first, "1008", "/shop/cat_food/dry/1008", server.baseUrl() + "shop/cat_food/dry/1008", "/shop/cat_food/dry");
        Activity pdp = loaded(next(first));
        TextView article = view(pdp, R.id.tv_analytical_components);
        assertEquals("2 kg", article.getText().toString());
        // The article field opens a picker dialog; item 1 is the second entry, "10 kg".
        click(article);
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker.getListView()).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("10 kg", article.getText().toString());
        RecyclerView components = view(pdp, R.id.rv_analytical_components);
        assertEquals("Crude fibre", text(components.getChildAt(1), R.id.tv_component_name));
    }

    @Test
    public void feedingGuideShowsTheGuideOnTheShopsPage() {
        Activity pdp = open();
        selectTab(pdp, 4);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(web(view(pdp, R.id.webview_pdp_feeding_guide))).getLastLoadDataWithBaseURL();
        // The guide is loaded with the shop's address, without the trailing slash, as its base
        // URL.
        assertEquals(server.baseUrl().substring(0, server.baseUrl().length() - 1), page.baseUrl);
        assertTrue(page.data.contains("300 g a day for a 20 kg dog"));
    }

    @Test
    public void soldOutArticlesBellOpensTheStockReminderAndItsThanksShowsTheDialog() {
        Activity first = open();
        String path = "/shop/dog_food/wet/1004";
        ProductDetailActivity.start(first, "1004", path, server.baseUrl() + path.substring(1), "/shop/dog_food/wet");
        Activity pdp = loaded(next(first));
        // Row 0 of product 1004 is sold out and shows a bell instead of a cart button.
        assertEquals(View.VISIBLE, row(pdp, 0).findViewById(R.id.variant_soldout).getVisibility());
        click(row(pdp, 0).findViewById(R.id.bell_btn));
        assertTrue(tracked(MobileCore.trackedActions(), "app.pdp.click: out_of_stock_notification"));
        Activity reminder = next(pdp);
        WebView web = web(reminder.getWindow().getDecorView());
        // The reminder page is opened for that article through the variant parameter.
        assertEquals(server.baseUrl() + "stock-reminder" + path + "?variant=10041", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + path.substring(1) + "?stockReminderThanks=true");
        finishTo(reminder, pdp);
        waitFor(() -> dialogText().contains("Stock reminder set"));
    }

    @Test
    public void heartSavesTheProductAfterLoginAndTheBannerOpensSavedProducts() throws Exception {
        Activity pdp = open();
        View heart = view(pdp, R.id.fab_wish_list);
        // The customer is not signed in, so saving first opens the login.
        click(heart);
        Activity login = next(pdp);
        signIn(login);
        // the login's listener reloads the saved list at once; Android hands the result on only after the
        // screens' transition, by which time that list has come back
        long transition = System.currentTimeMillis() + 2000;
        // The wait uses the wall clock, which the test's waiting lets run on.
        waitFor(() -> System.currentTimeMillis() > transition);
        finishTo(login, pdp);
        waitAnimated(() -> "Remove from saved products".contentEquals(heart.getContentDescription()));
        assertTrue(tracked(MobileCore.trackedActions(), "app.pdp.click: add_to_wishlist"));
        click(view(pdp, R.id.btn_go_to_wish_list));
        // The greedy ".*\\." drops everything up to the last dot, e.g.
        // ".wishlist.WishListActivity" gives "WishListActivity".
        assertEquals("WishListActivity", shadowOf(pdp).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        click(heart);
        // A second tap removes the product again.
        waitAnimated(() -> "Add to saved products".contentEquals(heart.getContentDescription()));
    }

    @Test
    public void recommendationsOpenTheirProductSendClicksAndSeenEventsAndTheHeartSaves() throws Exception {
        Activity first = open();
        String path = "/shop/dog_toys/chew/1007";
        ProductDetailActivity.start(first, "1007", path, server.baseUrl() + path.substring(1), "/shop/dog_toys/chew");
        Activity pdp = loaded(next(first));
        // The recommendations list is added to its container after loading, so the test waits for
        // it before searching.
        waitFor(() -> !all(view(pdp, R.id.recommendations_container), RecyclerView.class).isEmpty());
        RecyclerView recos = all(view(pdp, R.id.recommendations_container), RecyclerView.class).get(0);
        waitFor(() -> recos.getChildCount() > 0);
        View item = recos.getChildAt(0);
        assertEquals("Happy Paws Grain-Free Salmon", text(item, R.id.title));
        click(item);
        Intent opened = shadowOf(pdp).getNextStartedActivity();
        assertEquals("1002", opened.getStringExtra("SHOP_PRODUCT_NUMBER"));
        assertEquals("recommended_product", opened.getStringExtra("TRACKING_ORIGIN"));
        assertTrue(tracked(MobileCore.trackedActions(), "app.recommendations.click"));
        // The click is also reported to the server, which records it among its reco events.
        waitFor(() -> server.recorded("reco-events").toString().contains("reco_clicked"));

        // Saving from a recommendation asks for the login as well.
        click(item.findViewById(R.id.wish_list_button));
        Activity login = next(pdp);
        signIn(login);
        finishTo(login, pdp);
        // After the login the first child is read again from the list.
        click(recos.getChildAt(0).findViewById(R.id.wish_list_button));
        waitFor(() -> tracked(MobileCore.trackedActions(), "app.recommendations_result.click: add_to_saved_products"));

        // leaving the page sends the seen events
        pdp.getWindowManager().removeViewImmediate(pdp.getWindow().getDecorView());
        // The seen events reach the server as well, after the page's views are removed.
        waitFor(() -> server.recorded("reco-events").toString().contains("reco_seen"));
    }

    @Test
    public void comparisonTableShowsBothProductsAndOpensTheOther() {
        Activity pdp = open();
        assertEquals(View.VISIBLE, view(pdp, R.id.product_comparison_heading).getVisibility());
        // The table is the container's first child; its four rows are counted directly.
        TableLayout table = (TableLayout) this.<ViewGroup>view(pdp, R.id.table_product_comparison).getChildAt(0);
        assertEquals(4, table.getChildCount());
        // The texts are joined with "|" so a failed check prints all of them.
        String rows = all(table, TextView.class).stream().map(t -> t.getText().toString()).reduce("", (a, b) -> a + "|" + b);
        for (String shown : List.of("Wolf Pack Adult Chicken & Rice", "Happy Paws Grain-Free Salmon", "9,99 €", "14,49 €",
                "Complete dry food for adult dogs", "Grain-free dry food with salmon")) {
            assertTrue(rows, rows.contains(shown));
        }
        // The third cell of the first row belongs to the compared product, 1002.
        click(((TableRow) table.getChildAt(0)).getChildAt(2));
        assertEquals("1002", shadowOf(pdp).getNextStartedActivity().getStringExtra("SHOP_PRODUCT_NUMBER"));
        assertTrue(tracked(MobileCore.trackedActions(), "app.pdp.click: compared_product"));
    }

    @Test
    public void toolbarSharesTheProductAndOpensSearchHomeAndCartAndGoesBack() {
        Activity pdp = open();
        // The menu items are fired by id, as a tap on each would.
        android.view.Menu menu = this.<androidx.appcompat.widget.Toolbar>view(pdp, R.id.pdp_toolbar).getMenu();
        menu.performIdentifierAction(R.id.pdp_action_share, 0);
        // The share intent may be started after the call returns, so the test waits for it; peek
        // leaves it queued for the read below.
        waitFor(() -> shadowOf(pdp).peekNextStartedActivity() != null);
        Intent share = shadowOf(pdp).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(PATH));
        menu.performIdentifierAction(R.id.pdp_action_search, 0);
        assertEquals("SearchHomeActivity", shadowOf(pdp).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        menu.performIdentifierAction(R.id.pdp_action_home, 0);
        assertEquals("HomeActivity", shadowOf(pdp).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        click(view(pdp, R.id.action_cart));
        assertEquals("CartOverviewActivity", shadowOf(pdp).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The first ImageButton in the toolbar is its up button, which finishes the page.
        click(all(view(pdp, R.id.pdp_toolbar), android.widget.ImageButton.class).get(0));
        assertTrue(pdp.isFinishing());
    }
}
