/*
 * Robolectric test of the consent description screens. From the consent preferences screen, each
 * category's info view opens a description whose toolbar title is the category name. The targeting
 * description links to the SDK and cookie list web pages. The preferences activity is kept in a
 * field so that describe can open one description after another from it.
 */
package de.belvevel.lib.presentation.home.onetrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import app.device.ConsentManager;
import de.bitiba.R;
import java.util.function.Predicate;
import org.junit.Test;

public class ConsentDescriptionActivityTest extends ConsentScreens {
    private Activity preferences;

    /**
     * Needs preferences set first. It clicks the info view there, takes the started description,
     * and checks its toolbar title against the string resource.
     */
    private Activity describe(int infoView, int title) {
        preferences.findViewById(infoView).performClick();
        Activity description = next(preferences);
        assertEquals(description.getString(title), ((Toolbar) description.findViewById(R.id.toolbar)).getTitle().toString());
        return description;
    }

    @Test
    public void eachCategoryShowsItsSwitchAndTheListsOpenTheCookiePages() {
        Activity consent = openConsent(startAtHome());
        clickText(consent, consent.getString(R.string.consent_banner_preferences_button));
        preferences = next(consent);

        Activity necessary = describe(R.id.necessaryInfoText, R.string.consent_preferences_strictly_necessary_category);
        assertTrue(necessary.findViewById(R.id.necessaryLayout).isShown());
        // The strictly necessary category shows its own layout and hides the category switch.
        assertFalse(necessary.findViewById(R.id.categorySwitch).isShown());

        int[][] categories = {
            {R.id.performanceInfoIcon, R.string.consent_preferences_performance_category},
            {R.id.functionalInfoIcon, R.string.consent_preferences_functional_category},
            {R.id.targetingInfoIcon, R.string.consent_preferences_targeting_category}};
        // True while any of the three optional categories is granted.
        Predicate<Activity> consented = a -> ConsentManager.INSTANCE.isPerformanceConsent(a)
                || ConsentManager.INSTANCE.isFunctionalConsent(a) || ConsentManager.INSTANCE.isTargetingConsent(a);
        // Each switch starts checked and labeled with its category. Clicking it in the description
        // withdraws that consent, so after the loop none of the three is granted.
        for (int[] category : categories) {
            Activity description = describe(category[0], category[1]);
            CompoundButton toggle = description.findViewById(R.id.categorySwitch);
            assertTrue(toggle.isShown() && toggle.isChecked());
            assertEquals(description.getString(category[1]), toggle.getText().toString());
            toggle.performClick();
        }
        assertFalse(consented.test(preferences));

        Activity description = describe(R.id.targetingInfoIcon, R.string.consent_preferences_targeting_category);
        assertEquals(description.getString(R.string.consent_preferences_targeting_category_description),
                ((TextView) description.findViewById(R.id.descriptionText)).getText().toString());
        // The SDK list and the cookie list each open their own web screen; the cookie URL carries
        // the site id and shares the cookie list title.
        clickText(description, description.getString(R.string.consent_preferences_show_sdks));
        Activity sdks = next(description);
        assertEquals("https://consent-pages.example/sdks_android_de.html",
                shadowOf((WebView) sdks.findViewById(R.id.webview_cookieDesc)).getLastLoadedUrl());
        clickText(description, description.getString(R.string.consent_preferences_show_cookies));
        Activity cookies = next(description);
        assertEquals("https://consent-pages.example/cookies.html?site_id=1",
                shadowOf((WebView) cookies.findViewById(R.id.webview_cookieDesc)).getLastLoadedUrl());
        assertEquals(cookies.getString(R.string.consent_preferences_cookie_list_title),
                ((Toolbar) cookies.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
