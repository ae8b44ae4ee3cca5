/*
 * Robolectric test of the consent banner reached from settings. After the first start's accept
 * all, every category is granted and MobileCore is opted in. Back is ignored and the preferences
 * button opens the preference screen. Only necessary withdraws all three categories, opts out,
 * finishes, and restarts at the splash screen.
 */
package de.belvevel.lib.presentation.home.onetrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.device.ConsentManager;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobilePrivacyStatus;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.ui.SplashActivity;
import de.bitiba.R;
import org.junit.Test;

public class ConsentManagementActivityTest extends ConsentScreens {
    @Test
    public void acceptAllBackIgnoredAdjustOpensPreferencesOnlyNecessaryRejectsAllAndRestarts() {
        HomeActivity home = startAtHome(); // the first start's consent screen was left with "accept all"
        assertTrue(ConsentManager.INSTANCE.isPerformanceConsent(app) && ConsentManager.INSTANCE.isFunctionalConsent(app)
                && ConsentManager.INSTANCE.isTargetingConsent(app));
        assertEquals(MobilePrivacyStatus.OPT_IN, MobileCore.getPrivacyStatus());
        Activity consent = openConsent(home);
        // Back leaves the banner open, so a choice has to be made.
        consent.onBackPressed();
        assertFalse(consent.isFinishing());

        clickText(consent, consent.getString(R.string.consent_banner_preferences_button));
        assertEquals(ConsentPreferenceActivity.class, next(consent).getClass());
        assertEquals("app.consent_dialog.click: adjust_cookie_settings", lastAction().name);

        clickText(consent, consent.getString(R.string.consent_banner_only_necessary_button));
        assertFalse(ConsentManager.INSTANCE.isPerformanceConsent(app) || ConsentManager.INSTANCE.isFunctionalConsent(app)
                || ConsentManager.INSTANCE.isTargetingConsent(app));
        // applied before the click is tracked, so the opted-out click is not sent
        assertEquals(MobilePrivacyStatus.OPT_OUT, MobileCore.getPrivacyStatus());
        // The last tracked action is still the one from the earlier preferences click.
        assertEquals("app.consent_dialog.click: adjust_cookie_settings", lastAction().name);
        assertTrue(consent.isFinishing());
        assertEquals(SplashActivity.class, next(consent).getClass());
    }
}
