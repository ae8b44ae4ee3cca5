/*
 * Drives the push-permission dialog home shows on the app's second start, and the campaign popup
 * it unlocks. nextStart() clears ConsentManager's static initialized flag before relaunching home,
 * so each launch behaves like a fresh process. Agreeing stores marketing consent and tracks two
 * actions, after which the next home load opens the campaign popup exactly once. Disagreeing
 * stores refusal, and the dialog does not come back.
 */
package app.notification.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import app.ShopAppTest;
import app.core.IntentFactory;
import app.device.ConsentManager;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PnsPermissionDialogTest extends ShopAppTest {

    @Test
    public void pushPermissionAskedOnTheNextStartAndAgreedThenTheCampaignPopupOpensOnce() throws Exception {
        startAtHome();
        // The first start does not ask; only the next start shows the dialog.
        HomeActivity home = nextStart();
        DialogFragment[] dialog = {pnsDialog(home)};

        // The info text opens the service page in a web screen, passing the URL as WEB_URL.
        dialog[0].getView().findViewById(R.id.text_notifications_info).performClick();
        assertEquals(server.baseUrl() + "service", shadowOf(home).getNextStartedActivity().getStringExtra("WEB_URL"));
        dialog[0].getView().findViewById(R.id.button_agree).performClick();
        assertTrue(PnsPermissionDialog.Companion.isMarketingAccepted(app));
        // containsAll ignores order and other actions, so only the presence of both names is
        // checked.
        assertTrue(actions().containsAll(List.of("app.notification_settings.click: promo_on",
                "app.notification_settings.popup.click: ok")));

        // the campaign popup, now allowed, opens on the next home load
        Activity popup = next(launch(IntentFactory.INSTANCE.createHomeIntent(app, null)));
        // The popup is the activity the relaunched home starts, compared by simple class name.
        assertEquals("CampaignManagerActivity", popup.getComponentName().getShortClassName().replaceAll(".*\\.", ""));
        popup.findViewById(R.id.target_page_id).performClick();
        Intent link = shadowOf(popup).getNextStartedActivity();
        // The target page link opens as an intent whose data is the shop's category URL.
        assertEquals(server.baseUrl() + "shop/dog_food/dry", link.getDataString());
        popup.findViewById(R.id.button_redeem_coupon).performClick();
        // The coupon request answers asynchronously, so the toast appears only after polling.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(popup.getString(R.string.campaign_activate_discount_successful), ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.iv_campaign_close).performClick();
        assertTrue(popup.isFinishing());

        HomeActivity again = launch(IntentFactory.INSTANCE.createHomeIntent(app, null));
        waitFor(() -> ((android.widget.TextView) again.findViewById(R.id.promotionTitle)) != null
                && ((android.widget.TextView) again.findViewById(R.id.promotionTitle)).getText().length() > 0);
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void disagreeingRefusesPromotionsAndTheDialogIsNotAskedAgain() throws Exception {
        startAtHome();
        HomeActivity home = nextStart();
        pnsDialog(home).getView().findViewById(R.id.button_disagree).performClick();
        assertFalse(PnsPermissionDialog.Companion.isMarketingAccepted(app));
        // Disagreeing is tracked through the popup's close button action, and the promo-on action
        // must be absent.
        assertTrue(actions().contains("app.notification_settings.popup.click: close_button"));
        assertFalse(actions().contains("app.notification_settings.click: promo_on"));
        HomeActivity again = nextStart();
        // Waiting for the promotion title gives home time to add the dialog before checking that
        // it did not.
        waitFor(() -> ((android.widget.TextView) again.findViewById(R.id.promotionTitle)) != null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("PnsPermissionDialog"));
    }

    /** The app's next start, in a new process: the consent manager starts uninitialised. */
    private HomeActivity nextStart() throws Exception {
        // initialized is a static field, hence the null target in setBoolean; the lookup throws
        // NoSuchFieldException if the field is renamed.
        Field initialized = ConsentManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        return launch(IntentFactory.INSTANCE.createHomeIntent(app, null));
    }

    private DialogFragment pnsDialog(HomeActivity home) {
        DialogFragment[] dialog = new DialogFragment[1];
        // Waits for both the fragment and its view, because the tests click buttons inside the
        // view.
        waitFor(() -> (dialog[0] = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("PnsPermissionDialog")) != null && dialog[0].getView() != null);
        return dialog[0];
    }

    private static List<String> actions() {
        // Action names only, in tracking order, across the whole run of the process, not just this
        // test.
        return MobileCore.trackedActions().stream().map(hit -> hit.name).collect(Collectors.toList());
    }
}
