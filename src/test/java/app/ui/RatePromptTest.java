/*
 * Tests the app-rating prompt shown after a finished checkout. finishCheckout() opens the checkout
 * finish page in a web screen, reports the page finished, and advances the main looper in two
 * steps to show the prompt appears only after about three seconds, and only on every second
 * finish. The tests record how many actions were tracked before they start, so counts cover only
 * their own actions. Maybe later waits for two more finishes, a low rating reveals a feedback
 * field whose text is posted to the server, and a feedback submit or no thanks stops further
 * prompts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import app.ShopAppTest;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.web.ZappWebview;
import de.bitiba.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RatePromptTest extends ShopAppTest {
    /**
     * The latest web screen; its toasts and started activities are checked after the prompt is
     * handled.
     */
    private Activity web;
    /**
     * Tracked actions accumulate across the process; this index is where the current test's own
     * actions begin.
     */
    private int trackedBefore;

    /** How often the action was tracked in this test. */
    private long tracked(String action) {
        // Counts only exact name matches, so "app.rate_the_app" does not include its ".click"
        // variants.
        return MobileCore.trackedActions().stream().skip(trackedBefore).filter(hit -> hit.name.equals(action)).count();
    }

    /** An order finished in the web checkout; returns the rating prompt if one shows after the delay. */
    private Dialog finishCheckout(HomeActivity home) {
        BaseWebActivity.launch(home, server.baseUrl() + "checkout/finish");
        web = next(home);
        WebView view = ((ZappWebview) web.findViewById(R.id.base_zapp_webview)).getWebView();
        // The shadow WebView never finishes a page by itself, so the finish callback is invoked by
        // hand with its current URL.
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        // After 2 seconds nothing may show; one more second, 3 in all, is enough for a prompt that
        // is due.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull("shown before the delay", showing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return showing();
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an earlier one already dismissed, so only a showing dialog
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void promptEverySecondFinishUntilALowRatingSendsFeedback() {
        HomeActivity home = startAtHome();
        trackedBefore = MobileCore.trackedActions().size();
        // First finish: no prompt; the second finish shows one.
        assertNull(finishCheckout(home));
        Dialog prompt = finishCheckout(home);
        assertNotNull(prompt);
        prompt.findViewById(R.id.dialog_rating_button_positive).performClick();
        // Lets the click's posted work run before the tracked action is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, tracked("app.rate_the_app.click: maybe_later"));

        // After maybe later the counter starts over: again the first finish is silent and the
        // second prompts.
        assertNull(finishCheckout(home));
        prompt = finishCheckout(home);
        ((RatingBar) prompt.findViewById(R.id.dialog_rating_rating_bar)).setRating(2f);
        // Setting the rating alone tracks it, without any button press.
        assertEquals(1, tracked("app.rate_the_app.click: 2_stars"));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dialog_rating_feedback).getVisibility());
        ((EditText) prompt.findViewById(R.id.dialog_rating_feedback)).setText("Delivery took too long");
        prompt.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        // The feedback request is sent asynchronously; the test waits until the server has
        // recorded it.
        waitFor(() -> !server.recorded("feedback").isEmpty());
        assertEquals("Delivery took too long", server.recorded("feedback").get(0).getAsJsonObject().get("text").getAsString());

        // After feedback, two more finishes must track no further prompt shows.
        long prompts = tracked("app.rate_the_app");
        assertNull(finishCheckout(home));
        assertNull(finishCheckout(home));
        assertEquals(prompts, tracked("app.rate_the_app"));
    }

    @Test
    public void fiveStarsThankAndOpenTheStore() {
        HomeActivity home = startAtHome();
        trackedBefore = MobileCore.trackedActions().size();
        finishCheckout(home);
        ((RatingBar) finishCheckout(home).findViewById(R.id.dialog_rating_rating_bar)).setRating(5f);
        // Five stars shows a toast from the web screen and opens the store page for this package.
        assertEquals(web.getString(R.string.app_rate_toast_please_rate), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(web).getNextStartedActivity().getDataString());
        assertEquals(1, tracked("app.rate_the_app.click: 5_stars"));
    }

    @Test
    public void noThanksStopsThePrompts() {
        HomeActivity home = startAtHome();
        trackedBefore = MobileCore.trackedActions().size();
        finishCheckout(home);
        // No thanks is pressed on the second finish, the first one that prompts.
        finishCheckout(home).findViewById(R.id.dialog_rating_button_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tracked("app.rate_the_app.click: no_thanks"));
        // No thanks must not also be tracked as maybe later.
        assertEquals(0, tracked("app.rate_the_app.click: maybe_later"));
        // After no thanks, even the second finish does not prompt.
        assertNull(finishCheckout(home));
        assertNull(finishCheckout(home));
    }
}
