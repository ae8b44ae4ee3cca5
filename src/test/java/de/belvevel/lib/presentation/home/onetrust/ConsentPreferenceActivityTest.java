/*
 * Robolectric tests of the consent preferences screen. Switching performance off stores the change
 * at once. Confirm selection then opts MobileCore out while keeping the other two categories, and
 * accept all grants every category again. Both buttons finish the screen and restart at the splash
 * activity.
 */
package de.belvevel.lib.presentation.home.onetrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import app.device.ConsentManager;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobilePrivacyStatus;
import de.belvevel.lib.ui.SplashActivity;
import de.bitiba.R;
import org.junit.Test;

public class ConsentPreferenceActivityTest extends ConsentScreens {
    private Activity preferences;

    /**
     * Shared setup: opens preferences from the consent banner and keeps them in the field. It then
     * turns the checked performance switch off and checks that the stored consent changed before
     * any button is pressed.
     */
    private void switchPerformanceOff() {
        Activity consent = openConsent(startAtHome());
        clickText(consent, consent.getString(R.string.consent_banner_preferences_button));
        preferences = next(consent);
        CompoundButton performance = preferences.findViewById(R.id.performanceSwitch);
        assertTrue(performance.isChecked());
        performance.performClick();
        assertFalse(ConsentManager.INSTANCE.isPerformanceConsent(app));
    }

    @Test
    public void switchesAreStoredAtOnceAndConfirmSelectionAppliesThem() {
        switchPerformanceOff();
        clickText(preferences, preferences.getString(R.string.consent_preferences_confirm_selection));
        // One withdrawn category is enough for the opt-out.
        assertEquals(MobilePrivacyStatus.OPT_OUT, MobileCore.getPrivacyStatus());
        assertTrue(ConsentManager.INSTANCE.isFunctionalConsent(app) && ConsentManager.INSTANCE.isTargetingConsent(app));
        assertTrue(preferences.isFinishing());
        assertEquals(SplashActivity.class, next(preferences).getClass());
    }

    @Test
    public void acceptAllGrantsEveryCategoryAndRestarts() {
        switchPerformanceOff();
        clickText(preferences, preferences.getString(R.string.consent_preferences_accept_all));
        assertTrue(ConsentManager.INSTANCE.isPerformanceConsent(app));
        assertEquals("app.consent_dialog.click: accept_all", lastAction().name);
        // The tracked click info lists each category as name: yes, joined by the | sign.
        assertEquals("performance: yes|functional: yes|targeting: yes", lastAction().data.get("app.click.info"));
        assertEquals(SplashActivity.class, next(preferences).getClass());
    }
}
