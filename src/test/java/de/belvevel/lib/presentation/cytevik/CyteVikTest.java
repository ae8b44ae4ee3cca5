/*
 * Robolectric test of the in-app feedback form and its confirmation screen against the test shop
 * server. fillForm opens the form from the home menu and checks that submit stays disabled until
 * both a reason and an ease rating are chosen, then enters text padded with spaces and markup. The
 * test sends it, checks the body the server recorded, the hidden feedback card and the contact
 * link, and then sends again with the server stopped to see the error toast.
 */
package de.belvevel.lib.presentation.cytevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import app.ui.FeedbackCardPrefs;
import com.adobe.marketing.mobile.MobileCore;
import com.google.gson.JsonObject;
import de.belvevel.lib.presentation.cytevik.confirmation.CyteVikConfirmationActivity;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import shopserver.ShopServer;

public class CyteVikTest extends ShopAppTest {
    private Activity fillForm(HomeActivity home) {
        home.onMenuItemSelected(R.string.menu_item_in_app_feedback);
        Activity form = next(home);
        View submit = form.findViewById(R.id.btn_feedback_submit);
        assertFalse(submit.isEnabled());
        ((Spinner) form.findViewById(R.id.spinner_reason)).setSelection(1);
        RecyclerView ease = form.findViewById(R.id.recyclerView);
        // The five ease ratings load asynchronously; tapping the fourth, index 3, enables submit
        // and is sent as usability "4".
        waitFor(() -> ease.getChildCount() == 5);
        assertFalse(submit.isEnabled());
        ease.getChildAt(3).performClick();
        assertTrue(submit.isEnabled());
        ((EditText) form.findViewById(R.id.edittext_feedback)).setText(" Easy <b>and</b> quick ");
        return form;
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        HomeActivity home = startAtHome();
        Activity form = fillForm(home);
        form.findViewById(R.id.btn_feedback_submit).performClick();
        Activity thanks = next(form);
        assertEquals(CyteVikConfirmationActivity.class, thanks.getClass());
        assertTrue(form.isFinishing());
        JsonObject sent = server.recorded("in-app-feedback").get(0).getAsJsonObject();
        assertEquals("MAKE_PURCHASE", sent.get("feedback_type").getAsString());
        assertEquals("4", sent.get("usability").getAsString());
        assertEquals("Easy &lt;b&gt;and&lt;/b&gt; quick", sent.get("feedback").getAsString());
        // A successful send also hides the feedback card on home.
        assertTrue(FeedbackCardPrefs.INSTANCE.isFeedbackCardHidden(app));
        thanks.findViewById(R.id.tv_in_app_feedback_confirmation_message).performClick();
        // The confirmation message opens the shop's contact page in the web view and tracks a
        // contact click.
        assertEquals(server.baseUrl() + "contact", next(thanks).getIntent().getStringExtra("WEB_URL"));
        assertTrue(MobileCore.trackedActions().stream().anyMatch(hit -> hit.name.equals("app.customer_feedback.click: contact")));

        // the feedback service can't be reached
        form = fillForm(home);
        server.stop();
        try {
            form.findViewById(R.id.btn_feedback_submit).performClick();
            String error = form.getString(R.string.in_app_feedback_send_error_message);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(form.isFinishing());
        } finally {
            server = ShopServer.start();
        }
    }
}
