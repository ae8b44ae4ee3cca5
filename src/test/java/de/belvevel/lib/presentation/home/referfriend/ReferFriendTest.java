/*
 * Robolectric tests of the refer-a-friend screen reached from the home menu. It asks for login
 * first: cancelling closes it, while signing in loads the invite link, reward and counts. These
 * then drive sharing and the bonus points page. A second test signs in another customer and checks
 * an empty pet profile and that customer's own invite link. trackedBefore records how many
 * MobileCore actions existed when the test began, so tracked ignores hits from app startup.
 */
package de.belvevel.lib.presentation.home.referfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.ShopAppTest;
import app.petprofile.PetListAdapter;
import app.ui.ReferFriendCard;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.petprofile.PetHomeView;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ReferFriendTest extends ShopAppTest {
    private int trackedBefore;

    /** Whether the action was tracked in this test. */
    private boolean tracked(String action) {
        // Skips the hits recorded before the test, so an action tracked during startAtHome does
        // not count.
        return MobileCore.trackedActions().stream().skip(trackedBefore).anyMatch(hit -> hit.name.equals(action));
    }

    @Test
    public void loginFirstThenRewardsLinkShareAndDetails() throws Exception {
        HomeActivity home = startAtHome();
        trackedBefore = MobileCore.trackedActions().size();
        // login cancelled: the screen closes
        home.onMenuItemSelected(R.string.menu_item_invitations);
        Activity refer = next(home);
        // The screen starts login for a result with request code 1359; the test launches that
        // Intent itself and returns the result by hand.
        ShadowActivity.IntentForResult started = shadowOf(refer).getNextStartedActivityForResult();
        assertEquals(1359, started.requestCode);
        Activity login = launch(started.intent);
        login.onBackPressed();
        // A login left with back brings no sign-in, and the refer screen finishes.
        returnResult(refer, login);
        assertTrue(refer.isFinishing());

        home.onMenuItemSelected(R.string.menu_item_invitations);
        refer = next(home);
        login = launch(shadowOf(refer).getNextStartedActivityForResult().intent);
        signIn(login);
        returnResult(refer, login);
        // Waits for the tracked cohort API call, then for all three texts to be filled, since they
        // arrive asynchronously.
        waitFor(() -> tracked("app.cohortapi.triggered"));
        TextView link = refer.findViewById(R.id.tv_link);
        TextView reward = refer.findViewById(R.id.tv_reward_rf);
        TextView details = refer.findViewById(R.id.tv_details);
        waitFor(() -> link.length() > 0 && reward.length() > 0 && details.getText().toString().contains("500"));
        assertEquals(server.baseUrl() + "invite/JANE-4711", link.getText().toString());
        assertEquals("1000", reward.getText().toString());
        assertEquals("1", ((TextView) refer.findViewById(R.id.tv_accepted_rf)).getText().toString());
        assertEquals("2", ((TextView) refer.findViewById(R.id.tv_completed_rf)).getText().toString());
        // The message argument prints the details text when the assertion fails.
        assertTrue(details.getText().toString(), details.getText().toString().contains("10"));

        refer.findViewById(R.id.btn_invite).performClick();
        Intent share = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is a plain ACTION_SEND whose text contains the invite link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "invite/JANE-4711"));
        assertTrue(tracked("app.refer_a_friend.click: share"));

        details.performClick();
        assertEquals(server.baseUrl() + "bonuspoints", next(refer).getIntent().getStringExtra("WEB_URL"));
        // A fresh ReferFriendCard reports itself hidden for good, so that flag outlives the screen
        // instance.
        assertTrue(new ReferFriendCard(app, null).isHiddenForever());
    }

    @Test
    public void aSecondCustomerSeesNoPetsAndHisOwnLink() throws Exception {
        HomeActivity home = startAtHome();
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(2).select();
        home.findViewById(R.id.btn_create_profile).performClick();
        signIn(next(home), "max.new@example.com", "Welcome456!");
        PetHomeView pets = home.findViewById(R.id.view_root_petprofiles);
        // setRefreshing followed by onRefresh stands in for a pull; the wait ends once refreshing
        // stops.
        pets.setRefreshing(true);
        pets.onRefresh();
        waitFor(() -> !pets.isRefreshing());
        assertEquals(home.getString(R.string.introduction_petprofile_pet_home_page), text(pets, R.id.tv_intro));
        // With no pets the intro text shows and the list has no PetListAdapter.
        assertFalse(((androidx.recyclerview.widget.RecyclerView) pets.findViewById(R.id.rv_petprofiles)).getAdapter() instanceof PetListAdapter);

        home.onMenuItemSelected(R.string.menu_item_invitations);
        TextView link = next(home).findViewById(R.id.tv_link);
        waitFor(() -> link.length() > 0);
        assertEquals(server.baseUrl() + "invite/MAX-4711", link.getText().toString());
    }
}
