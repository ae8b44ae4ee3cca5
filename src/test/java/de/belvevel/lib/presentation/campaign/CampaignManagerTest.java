/*
 * Robolectric tests of the campaign screen, run against the test shop server. In the first case
 * marketing consent is set. Reselecting home then starts a new home, which opens the campaign, and
 * the test checks its texts and images, the tracked state and the impression the server records.
 * Redeeming the coupon must disable the button, show a toast and store the coupon cookie, and a
 * later home must not start the campaign again. The second case starts the screen directly with
 * hand-built campaigns to cover a failed redemption and a link button, with and without a link.
 */
package de.belvevel.lib.presentation.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.ShopAppTest;
import app.media.UrlUtil;
import app.notification.permission.PnsPermissionDialog;
import app.resources2.ResourceIds;
import auth.session.WebCookieManager;
import com.adobe.marketing.mobile.MobileCore;
import de.belvevel.lib.api.model.campaign.ActiveCampaign;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.ui.DeepLinkingActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CampaignManagerTest extends ShopAppTest {

    @Test
    public void campaignShowsOnceAndRedeemsItsCoupon() {
        HomeActivity home = startAtHome();
        // the customer accepted promotional notifications at an earlier start
        PnsPermissionDialog.Companion.setMarketingAccepted(app, true);
        // Reselecting the home item starts a fresh HomeActivity, and that one starts the campaign
        // screen, so next is taken twice: once from the old home, once from the new one.
        home.onMenuItemSelected(R.string.menu_item_home);
        HomeActivity newHome = (HomeActivity) next(home);
        Activity campaign = next(newHome);
        assertEquals("Spring feast", text(campaign, R.id.tv_title_h1));
        assertEquals("15% ", text(campaign, R.id.tv_discount_value));
        assertEquals("15% off Wolf Pack", text(campaign, R.id.tv_title_h2));
        assertEquals("On all Wolf Pack dry food", text(campaign, R.id.tv_description_h3));
        assertEquals("Enter the code in your cart", text(campaign, R.id.tv_description_for_coupon));
        assertEquals("One coupon per customer. Not combinable.", text(campaign, R.id.tv_info));
        ImageView logo = campaign.findViewById(R.id.iv_campaign_logo);
        View page = ((ViewGroup) campaign.findViewById(R.id.container)).getChildAt(0);
        // The logo and the first page's background arrive asynchronously, so both must be set
        // before the screen counts as fully shown.
        waitFor(() -> logo.getDrawable() != null && page.getBackground() != null);
        assertTrue(MobileCore.trackedStates().stream().anyMatch(hit -> hit.name.equals("app.campaign.shown")));
        // The impression is posted in the background, so the test waits until the server has
        // recorded a body before reading the campaign id from the first one.
        waitFor(() -> !server.recorded("campaign-impressions").isEmpty());
        assertEquals("spring-wolfpack", server.recorded("campaign-impressions").get(0).getAsJsonObject().get("campaignId").getAsString());

        View redeem = campaign.findViewById(R.id.button_redeem_coupon);
        redeem.performClick();
        // Redemption runs asynchronously; the button turning disabled marks success, and only then
        // is the toast checked.
        waitFor(() -> !redeem.isEnabled());
        assertEquals(campaign.getString(R.string.campaign_activate_discount_successful), ShadowToast.getTextOfLatestToast());
        // the coupon the shop sets is kept for the web checkout
        assertTrue(WebCookieManager.getCookie2(UrlUtil.Companion.getBaseUrl3()).contains("coupon=WELCOME5"));
        campaign.findViewById(R.id.iv_campaign_close).performClick();
        assertTrue(campaign.isFinishing());

        // the same campaign is not shown again
        newHome.onMenuItemSelected(R.string.menu_item_home);
        Activity thirdHome = next(newHome);
        TextView card = thirdHome.findViewById(ResourceIds.promotionTitle);
        // The new home still carries the campaign on its promotion card, which loads
        // asynchronously, yet starts no further activity, so the screen appears only once.
        waitFor(() -> card.getText().toString().contains("Spring feast"));
        assertNull(shadowOf(thirdHome).getNextStartedActivity());
    }

    @Test
    public void smeCampaignOffersItsLinkAndAFailedRedemptionIsReported() {
        HomeActivity home = startAtHome();
        // A hand-built campaign whose coupon code the shop does not know, started directly rather
        // than through home.
        ActiveCampaign unknownCoupon = new ActiveCampaign("autumn", null, 10, "2024-01-01T00:00:00Z", "2099-12-31T23:59:59Z",
                null, null, null, null, "Autumn", null, null, null, null, "", null, null, "NOSUCHCODE", "de-DE");
        CampaignManagerActivity.Companion.start(home, unknownCoupon);
        Activity campaign = next(home);
        View redeem = campaign.findViewById(R.id.button_redeem_coupon);
        redeem.performClick();
        waitFor(() -> campaign.getString(R.string.campaign_activate_discount_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed redemption the button stays enabled, unlike after success.
        assertTrue(redeem.isEnabled());

        // This campaign has an empty coupon code but a button label and a link; the screen then
        // hides redeeming and shows the label on the link button.
        ActiveCampaign sme = new ActiveCampaign("autumn_sme", null, 10, "2024-01-01T00:00:00Z", "2099-12-31T23:59:59Z",
                null, null, null, null, "Autumn", null, null, null, null, "", "Discover", server.baseUrl() + "shop/offers", "", "de-DE");
        CampaignManagerActivity.Companion.start(home, sme);
        Activity smeCampaign = next(home);
        assertEquals(View.GONE, smeCampaign.findViewById(R.id.button_redeem_coupon).getVisibility());
        View cta = smeCampaign.findViewById(R.id.target_page_id);
        assertEquals("Discover", ((TextView) cta).getText().toString());
        cta.performClick();
        Intent link = shadowOf(smeCampaign).getNextStartedActivity();
        // The link is handed to DeepLinkingActivity with the URL as the intent's data.
        assertEquals(DeepLinkingActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.baseUrl() + "shop/offers", link.getDataString());

        // Without a link, and with empty dates, the same button falls back to starting
        // HomeActivity.
        CampaignManagerActivity.Companion.start(home, new ActiveCampaign("winter_sme", null, 10, "", "", null, null, null, null,
                null, null, null, null, null, "", "Discover", null, "", "de-DE"));
        Activity withoutLink = next(home);
        withoutLink.findViewById(R.id.target_page_id).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(withoutLink).getNextStartedActivity().getComponent().getClassName());
    }
}
