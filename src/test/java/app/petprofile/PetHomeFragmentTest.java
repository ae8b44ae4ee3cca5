/*
 * Exercises home's pet-profile tab before and after login, and its load-error page. Selecting tab
 * index 2 shows an introduction carousel. loginOnPetTab clicks the create button, signs in on the
 * screen that opens and returns the following screen. A refresh then swaps in a PetListAdapter
 * holding the user's pets. The error test stops the shared ShopServer to make a load fail, then
 * restarts it on the same port for the retry. The @After hook replaces the server after each test.
 */
package app.petprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.petprofile.PetHomeView;
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileActivity;
import de.bitiba.R;
import org.junit.After;
import org.junit.Test;
import shopserver.ShopServer;

public class PetHomeFragmentTest extends ShopAppTest {

    @After
    public void restartServer() throws Exception {
        server.stop();
        server = ShopServer.start();
    }

    /** The My pet tab of home, its user logged in through its create button; returns the create screen. */
    protected Activity loginOnPetTab(HomeActivity home) throws Exception {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(2).select();
        // Before login the create button leads to sign-in; after signIn the next started screen is
        // the create-profile screen.
        home.findViewById(R.id.btn_create_profile).performClick();
        signIn(next(home));
        return next(home);
    }

    @Test
    public void introducesPetProfilesThenShowsTheCarouselAfterLoginAndRefresh() throws Exception {
        HomeActivity home = startAtHome();
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(2).select();
        View tab = home.findViewById(R.id.petProfile_fragment_container);
        assertEquals(View.VISIBLE, tab.getVisibility());
        RecyclerView pages = tab.findViewById(R.id.rv_petprofiles);
        // Logged out, the carousel shows three introduction pages rather than pets.
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.introduction_petprofile_pet_home_page), text(tab, R.id.tv_intro));
        assertTrue(loginOnPetTab(home) instanceof CreatePetProfileActivity);
        ((PetHomeView) tab.findViewById(R.id.view_root_petprofiles)).onRefresh();
        // The refresh replaces the introduction adapter with a PetListAdapter once the pets load,
        // which happens asynchronously.
        waitFor(() -> pages.getAdapter() instanceof PetListAdapter);
        // The logged-in user has two pets, the first named Bello.
        assertEquals(2, pages.getAdapter().getItemCount());
        // The view holder for position 0 exists only after the RecyclerView lays out the new
        // items.
        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Bello", text(pages.findViewHolderForAdapterPosition(0).itemView, R.id.tv_pet_name));
        // The page indicator is visible with pets shown.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorPageAndRetryLoadsAgain() throws Exception {
        HomeActivity home = startAtHome();
        loginOnPetTab(home);
        View tab = home.findViewById(R.id.petProfile_fragment_container);
        Button button = tab.findViewById(R.id.btn_create_profile);
        // the shop cannot be reached
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        ((PetHomeView) tab.findViewById(R.id.view_root_petprofiles)).onRefresh();
        // A failed load turns the create button into a retry button and the intro text into the
        // error title.
        waitFor(() -> button.getText().toString().equals(home.getString(R.string.pet_home_button_retry)));
        assertEquals(home.getString(R.string.pet_home_error_title), text(tab, R.id.tv_intro));
        server = ShopServer.start(port);
        // Retry issues a new load, which succeeds now that the server is back.
        button.performClick();
        RecyclerView pages = tab.findViewById(R.id.rv_petprofiles);
        waitFor(() -> pages.getAdapter() instanceof PetListAdapter);
    }
}
