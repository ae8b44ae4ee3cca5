/*
 * Exercises BaseWebActivity, the app's general web screen. Tests open it from home for a given
 * shop path and reach its WebView and WebViewClient through Robolectric shadows. That covers
 * cookies and JavaScript bridges, the toolbar cart badge and menu, back handling, link routing to
 * native screens, result codes, error dialogs, downloads and the checkout-finish order tracking.
 * Page loads do not run in the shadow WebView, so tests call the client's callbacks themselves
 * with the URLs a real load would report.
 */
package de.belvevel.lib.presentation.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;
import app.ShopAppTest;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.bitiba.R;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BaseWebActivityTest extends ShopAppTest {
    /**
     * Set by open() and the first test, so each test can reach the home it started from.
     */
    private HomeActivity home;

    private BaseWebActivity open(String path) {
        home = startAtHome();
        // Opened for a result, so the tests can read the result code and intent when the screen
        // finishes.
        BaseWebActivity.launchForResult(home, server.baseUrl() + path);
        return (BaseWebActivity) next(home);
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.zapp_webview);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    private static String started(Activity activity) {
        // Takes and consumes the next started intent; calling it twice in a row checks two
        // different starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void serviceMenuPageHasCookiesBridgesCartBadgeAndMenu() throws Exception {
        home = startAtHome();
        clickText(home, home.getString(R.string.menu_item_service));
        BaseWebActivity web = (BaseWebActivity) next(home);
        assertEquals(server.baseUrl() + "service", shadowOf(web(web)).getLastLoadedUrl());
        // Both JavaScript interfaces must be registered under these names for the page's scripts
        // to reach the app.
        assertNotNull(shadowOf(web(web)).getJavascriptInterface("android"));
        assertNotNull(shadowOf(web(web)).getJavascriptInterface("belvevelApp"));
        // The sid cookie is set asynchronously, so the test polls; String.valueOf turns a null
        // cookie string into "null" instead of throwing.
        waitFor(() -> String.valueOf(CookieManager.getInstance().getCookie(server.baseUrl())).contains("sid="));
        String cookies = CookieManager.getInstance().getCookie(server.baseUrl());
        assertTrue(cookies.contains("MOBILE_APP=android"));

        // the page puts an article into the shop session's cart; back on the screen, the badge counts it
        String sid = cookies.replaceAll(".*\\bsid=([^;]+).*", "$1");
        // Adds two of article 10011 to the cart of the session named by the sid cookie, as the
        // page would.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "cart/v1/sites/1/" + sid + "/changeArticleQuantity")
                .patch(RequestBody.create("{\"articleId\":10011,\"quantity\":2}", MediaType.get("application/json"))).build())
                .execute().close();
        // Pausing and resuming makes the screen reload the cart count for the badge.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(web);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        Toolbar toolbar = web.findViewById(R.id.base_webview_toolbar);
        Menu menu = toolbar.getMenu();
        TextView badge = menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.badge_view);
        // The badge must show 2 and be visible; the count arrives asynchronously.
        waitFor(() -> "2".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);

        // The photo action is hidden on pages other than customer pictures.
        assertFalse(menu.findItem(R.id.action_photo).isVisible());
        menu.performIdentifierAction(R.id.action_search, 0);
        assertEquals(SearchHomeActivity.class.getName(), started(web));
        // The cart item uses an action view, so its view is clicked directly.
        menu.findItem(R.id.action_cart).getActionView().performClick();
        assertEquals(CartOverviewActivity.class.getName(), started(web));
        menu.performIdentifierAction(R.id.action_home, 0);
        assertEquals(HomeActivity.class.getName(), started(web));
    }

    @Test
    public void backWalksWebHistoryButLeavesFromAccountPage() {
        BaseWebActivity web = open("service");
        // Pretends the WebView has history, so back goes back in the page.
        shadowOf(web(web)).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(web(web)).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web(web).loadUrl(server.baseUrl() + "account");
        web.onBackPressed();
        // On the account page back does not go back again: the count stays 1 and the screen
        // finishes.
        assertEquals(1, shadowOf(web(web)).getGoBackInvocations());
        assertTrue(web.isFinishing());
    }

    @Test
    public void productLinkOpensNativePageAndThanksPageReturnsSuccess() {
        BaseWebActivity web = open("stock-reminder/shop/dog_food/dry/1001?variant=10011");
        // Returning true means the app handles the link itself by opening the native product page.
        assertTrue(client(web).shouldOverrideUrlLoading(web(web), server.baseUrl() + "shop/dog_food/dry/1001"));
        Intent product = shadowOf(web).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product number 1001 is read from the path; the variant query of the opening URL is
        // not passed on.
        assertEquals("1001", product.getStringExtra("SHOP_PRODUCT_NUMBER"));

        // The stockReminderThanks parameter ends the screen with a success result.
        client(web).shouldOverrideUrlLoading(web(web), server.baseUrl() + "shop/dog_food/dry/1001?stockReminderThanks=true");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("isWebFeedbackSuccess", false));
    }

    @Test
    public void aPhoneLinkOnADeviceWithoutADialerKeepsThePage() {
        BaseWebActivity web = open("service");
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device without a dialer.
        shadowOf(app).checkActivities(true);
        // The tel link is still handled, and the page stays on service.
        assertTrue(client(web).shouldOverrideUrlLoading(web(web), "tel:+4989123"));
        assertEquals(server.baseUrl() + "service", shadowOf(web(web)).getLastLoadedUrl());
    }

    @Test
    public void photoMenuOfCustomerPicturesOpensUploadPageWhoseProductLinkCloses() {
        BaseWebActivity web = open("customer-pictures/shop/dog_food/dry/1001");
        Menu menu = ((Toolbar) web.findViewById(R.id.base_webview_toolbar)).getMenu();
        // The photo action shows on customer-pictures pages.
        assertTrue(menu.findItem(R.id.action_photo).isVisible());
        menu.performIdentifierAction(R.id.action_photo, 0);
        // The photo action turns the customer-pictures path into the picture-upload path for the
        // same product.
        assertEquals(server.baseUrl() + "picture-upload/shop/dog_food/dry/1001", shadowOf(web(web)).getLastLoadedUrl());
        // the upload page links back to the product when done
        client(web).shouldOverrideUrlLoading(web(web), server.baseUrl() + "shop/dog_food/dry/1001");
        // On the upload page the product link closes the screen instead of opening the product.
        assertTrue(web.isFinishing());
    }

    @Test
    public void errorsShowDialogsDownloadOpensViewerCheckoutFinishReadsOrderData() {
        BaseWebActivity web = open("checkout/cart");
        String page = server.baseUrl() + "checkout/cart";
        // An untrusted certificate on the page raises the server-error dialog.
        client(web).onReceivedSslError(web(web), new SslErrorHandler() { },
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), page));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(web.getString(R.string.dialog_server_error_headline), shadowOf(dialog).getTitle());
        dialog.dismiss();
        // A main-frame connection error raises the connection-error dialog.
        client(web).onReceivedError(web(web), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(page); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        assertEquals(web.getString(R.string.dialog_connection_error_headline), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        // A PDF download is handed to a viewer as an ACTION_VIEW intent for the file's URL.
        shadowOf(web(web)).getDownloadListener().onDownloadStart(server.baseUrl() + "invoice.pdf", "", "", "application/pdf", 9);
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(server.baseUrl() + "invoice.pdf", viewer.getDataString());

        String finish = server.baseUrl() + "checkout/finish";
        web(web).loadUrl(finish);
        // Started and finished are both reported, since the checkout-finish handling runs on the
        // finish callback.
        client(web).onPageStarted(web(web), finish, null);
        client(web).onPageFinished(web(web), finish);
        // The tracking call is injected as a loaded javascript: URL.
        assertTrue(shadowOf(web(web)).getLastLoadedUrl().contains("_satellite.track('cohortAppFinish')"));
        // The order data is read only after a delay of 3000 ms.
        advance(3000);
        assertTrue(shadowOf(web(web)).getLastEvaluatedJavascript().contains("orderDataObject"));
        // Returns a minimal order object to the evaluation callback: currency and grand total.
        shadowOf(web(web)).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"order\":{\"order_cart\":{\"cart\":{\"currency\":\"eur\",\"summary\":{\"grand_total\":24.97}}}}}");
    }
}
