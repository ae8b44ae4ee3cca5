/*
 * Covers two shop-choice dialogs that home shows: one offered on the Austrian shop and a language
 * dialog on the German-language Swiss shop when the phone's language differs. Each test starts
 * home on the shop named by its label, waits for the tagged dialog fragment to have a view, clicks
 * a button and checks that the domain picker starts. It then relaunches home to confirm the dialog
 * is not shown a second time.
 */
package app.injection3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.ShopAppTest;
import app.core.IntentFactory;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The shop dialogs home shows: the Austrian shop's and the Swiss shop's language. */
public class CountryDialogsTest extends ShopAppTest {

    @Test
    public void austrianShopDialogOffersTheShopPickerOnce() {
        HomeActivity home = startAtHome("petshop-at.");
        DialogFragment dialog = dialog(home, "AustrianShopDialog");
        // Showing the dialog is itself tracked, before any button is pressed.
        assertTrue(MobileCore.trackedActions().stream().anyMatch(hit -> hit.name.equals("app.atshop_transition_popup: shown")));
        dialog.getView().findViewById(R.id.noButton).performClick();
        // Only the simple class name is compared; replaceAll strips everything up to the last dot
        // of the short class name.
        assertEquals("DomainPickerActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
        assertEquals("app.atshop_transition_popup.click: no", last(MobileCore.trackedActions()).name);

        // A second home launch in the same process must not add the dialog again, so the choice is
        // remembered.
        HomeActivity again = launch(IntentFactory.INSTANCE.createHomeIntent(app, null));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("AustrianShopDialog"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageDialogOffersTheShopPickerToAFrenchPhoneInTheGermanSwissShop() {
        // The Config qualifier sets the device language to French, while the shop label selects
        // the German-language Swiss shop; the mismatch is what brings up the language dialog.
        HomeActivity home = startAtHome("petshop-ch.example - Deutsch");
        DialogFragment dialog = dialog(home, "LanguageDialog");
        dialog.getView().findViewById(R.id.yesButton).performClick();
        assertEquals("DomainPickerActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
        HomeActivity again = launch(IntentFactory.INSTANCE.createHomeIntent(app, null));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("LanguageDialog"));
    }

    private DialogFragment dialog(FragmentActivity home, String tag) {
        // A one-element array lets the polling lambda store the fragment it finds, since a lambda
        // cannot assign to a local variable.
        DialogFragment[] dialog = new DialogFragment[1];
        // The fragment can be attached before its view is created; waiting for the view too keeps
        // the later findViewById from hitting null.
        waitFor(() -> (dialog[0] = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getView() != null);
        return dialog[0];
    }

    private static MobileCore.Hit last(List<MobileCore.Hit> hits) {
        // Assumes at least one hit was tracked; an empty list throws IndexOutOfBoundsException.
        return hits.get(hits.size() - 1);
    }
}
