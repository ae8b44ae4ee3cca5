/*
 * Tests the notifications and privacy settings screen reached from the home menu. The notification
 * row hands off to the system's app notification settings for this package. The privacy row opens
 * the consent screen. The consent notice is hidden after the first start's consent, and it shows
 * once only necessary consent is chosen and settings is opened again.
 */
package de.belvevel.lib.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.home.onetrust.ConsentManagementActivity;
import de.bitiba.R;
import org.junit.Test;

public class SettingsActivityTest extends ShopAppTest {
    /**
     * Taps the home menu entry for notifications and privacy and returns the screen it started.
     */
    private Activity openSettings(HomeActivity home) {
        clickText(home, home.getString(R.string.menu_item_notifications_and_privacy_settings));
        return next(home);
    }

    @Test
    public void rowsOpenSystemAndConsentScreensNoticeShowsWithoutPerformanceConsent() {
        Activity settings = openSettings(startAtHome());
        // The first start in startAtHome accepts all consent, so the notice for missing
        // performance consent is hidden.
        assertFalse(settings.findViewById(R.id.consentNotice).isShown());
        clickText(settings, settings.getString(R.string.settings_notification_item));
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(app.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        clickText(settings, settings.getString(R.string.settings_privacy_item));
        Activity consent = next(settings);
        assertEquals(ConsentManagementActivity.class, consent.getClass());
        // Choosing only necessary consent withdraws performance consent. next(next(consent))
        // follows two starts back to home, and settings is opened from there so it reads the new
        // consent.
        clickText(consent, consent.getString(R.string.consent_banner_only_necessary_button));
        settings = openSettings((HomeActivity) next(next(consent)));
        assertTrue(settings.findViewById(R.id.consentNotice).isShown());
        assertTrue(settings.findViewById(R.id.consentNoticeDetail).isShown());
    }
}
