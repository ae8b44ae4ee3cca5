/*
 * Tests the app start and how it is routed. The tests cover the first start with consent, a later
 * start without the consent screen, switching shops through the domain picker and splash, deep
 * links from URLs and notifications, and the error dialog for a shop whose config is incomplete.
 * They check the started intents, the stored consent and tracked actions, and the country and
 * region config read from the splash activity.
 */
package de.belvevel.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import app.ShopAppTest;
import app.core.NotificationHelper;
import app.device.ConsentManager;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.home.onetrust.ConsentManagementActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.reorder.ReorderVariantActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import search.SearchFilters;

public class StartTest extends ShopAppTest {
    @Test
    public void firstStartPicksShopAndAsksConsentThenOpensHome() {
        // The first start accepts all consent on its way to home, which the assertions below read
        // back.
        startAtHome();
        assertTrue(ConsentManager.INSTANCE.isPerformanceConsent(app));
        assertTrue(ConsentManager.INSTANCE.isConsentDialogShown(app));
        // reduce((a, b) -> b) keeps the last matching hit, so only the final consent dialog action
        // is compared.
        assertEquals("app.consent_dialog.click: accept_all", MobileCore.trackedActions().stream()
                .filter(hit -> hit.name.startsWith("app.consent_dialog")).reduce((a, b) -> b).get().name);
    }

    @Test
    public void startWithConsentGivenStaysOnHome() {
        startAtHome();
        // Launching again after consent has been given; the main looper is idled so that any start
        // the home activity queues is recorded.
        HomeActivity home = (HomeActivity) next(launchApp());
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent and fails if any of them is the consent screen.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(ConsentManagementActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void pickingAnotherShopRestartsWithItsConfig() {
        HomeActivity home = startAtHome();
        clickText(home, app.getString(R.string.domain_picker_menu_item));
        Activity picker = next(home);
        ListView list = picker.findViewById(R.id.domain_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks each entry whose text starts with the shop prefix. The pick restarts the app
            // through splash, which then opens home with that shop's country and region.
            if (list.getItemAtPosition(i).toString().startsWith("petshop-at.")) {
                shadowOf(list).performItemClick(i);
            }
        }
        SplashActivity splash = (SplashActivity) next(picker);
        assertTrue(next(splash) instanceof HomeActivity);
        assertEquals("Osterreich", splash.countryUtil.getCurrentCountry().getOriginalName());
        assertEquals("AT", splash.contextConfigController.getContextConfig().getWebsite().getRegion());
    }

    @Test
    public void deepLinksOpenProductPageAndSearchResults() {
        HomeActivity home = startAtHome();
        // The manifest routes a VIEW of a shop product URL to DeepLinkingActivity.
        assertEquals(DeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse("https://petshop-de.example/shop/dog_food/dry/1001")), 0).activityInfo.name);
        // a notification's link opens with home below it
        NotificationHelper.showNotification(app, "Parcel", "On its way", server.baseUrl() + "shop/dog_food/dry/1001",
                "parcel-notification");
        // The notification's content intent is replayed. DeepLinkingActivity starts the link
        // target first and home second, and the target launched here is the product page.
        Activity link = launch(shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent());
        Intent top = shadowOf(link).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch(top) instanceof ProductDetailActivity);
        // A search link passes through DeepLinkingActivity to the result screen, two starts from
        // home, and the tracked "app.deeplink" hit carries the full URL.
        DeepLinkingActivity.launchWithTracking(home, server.baseUrl() + "search?q=salmon", false);
        assertTrue(next(next(home)) instanceof CalvazoResultActivity);
        assertEquals(server.baseUrl() + "search?q=salmon", MobileCore.trackedActions().stream()
                .filter(hit -> hit.name.equals("app.deeplink")).reduce((a, b) -> b).get().data.get("app.deeplink.url"));
        DeepLinkingActivity.launch(home, server.baseUrl() + "reorder");
        assertTrue(next(next(home)) instanceof ReorderVariantActivity);
    }

    @Test
    public void aSearchLinkKeepsAPercentSignInItsQuery() {
        HomeActivity home = startAtHome();
        // "%25" is decoded once, so the query becomes "50%".
        DeepLinkingActivity.launchWithTracking(home, server.baseUrl() + "search?q=50%25", false);
        assertTrue(next(next(home)) instanceof CalvazoResultActivity);
        assertEquals("50%", SearchFilters.getQuery());
    }

    @Test
    public void incompleteConfigShowsRetryDialog() {
        // the stand-in's Baltic shop has no sign-in pages configured
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CurrentCountry", "Eesti").commit();
        launchApp();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_server_error_headline), shadowOf(dialog).getTitle().toString());
    }
}
