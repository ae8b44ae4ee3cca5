/*
 * Covers the pet detail screen against a local shop server, with each test starting from a profile
 * and a saved-products list seeded through the server's API. openLuna seeds those, signs in from
 * the home screen's third tab, refreshes that tab's list and opens the third entry, optionally
 * deleting the profile on the server first. The tests check the screen's content, its empty state
 * and links, deletion from the toolbar menu, and editing with a camera photo, each through the
 * server's stored data. Method order is fixed by name and the server is restarted after each test.
 */
package de.belvevel.lib.presentation.petprofile.petdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.petprofile.PetHomeView;
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.belvevel.lib.presentation.wishlist.WishListActivity;
import de.bitiba.R;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;
import shopserver.ShopServer;

/** By name: the app loads the saved products' ids once per process (on home), so the test that needs them is first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetDetailActivityTest extends ShopAppTest {

    @After
    public void restartServer() throws Exception {
        // Stopping before starting means each test begins with a newly started server and not the
        // one the previous test changed.
        server.stop();
        server = ShopServer.start();
    }

    private static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        // This returns null for a position that is not laid out yet, which is why every use first
        // waits for a non-null holder.
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Luna, made on the website (a Beagle with a photo, three years old in 17 days, Wolf Pack her favourite food) and
     * the given products saved; then the user opens her from the My pet tab, logged in. Returns her detail screen.
     */
    private Activity openLuna(String savedProducts) throws Exception {
        // Delegates to the two-argument form with deletedOnTheWebsite false, so the profile still
        // exists when it is opened.
        return openLuna(savedProducts, false);
    }

    /** As above; when deletedOnTheWebsite, Luna is deleted on the website after the list shows her and before she is opened. */
    private Activity openLuna(String savedProducts, boolean deletedOnTheWebsite) throws Exception {
        // The birthday is midnight UTC on today plus 17 days, minus 3 years. The pet is therefore
        // still 2 and turns 3 in 17 days, which the detail test reads as 2 weeks and 3 days.
        long birthday = LocalDate.now(ZoneOffset.UTC).plusDays(17).minusYears(3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        // The server answers 201 when the profile is created; it belongs to the account the test
        // signs in with next.
        assertEquals(201, send("POST", "pet-profiles/v1/profiles", "{\"name\":\"Luna\",\"petType\":1,\"breed\":12,\"birthday\":\""
                + birthday + "\",\"description\":\"Loves the beach.\",\"favouriteFoodBrands\":[21],\"assets\":[{\"data\":\"iVBORw0K\"}]}"));
        // The saved-products setting is a JSON array of product numbers; "[]" gives the empty
        // state.
        assertEquals(200, send("PUT", "v1/settings/sites/1/shop/savedProductsList", "{\"value\":" + savedProducts + "}"));
        HomeActivity home = startAtHome();
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(2).select();
        home.findViewById(R.id.btn_create_profile).performClick();
        signIn(next(home));
        // The create button is used only to reach sign-in; the form that follows is closed unused.
        next(home).finish();
        comeBackTo(home);
        View tab = home.findViewById(R.id.petProfile_fragment_container);
        ((PetHomeView) tab.findViewById(R.id.view_root_petprofiles)).onRefresh();
        RecyclerView pets = tab.findViewById(R.id.rv_petprofiles);
        // Waiting for both the count and a bound holder at position 2 ensures there is a laid-out
        // view to click.
        waitFor(() -> pets.getAdapter().getItemCount() == 3 && item(pets, 2) != null);
        if (deletedOnTheWebsite) {
            // The dot-all regex replaces the whole body with the id captured just before "Luna";
            // because the leading .* is greedy, it is the last such entry that is taken.
            String luna = fetch("pet-profiles/v1/profiles").replaceAll("(?s).*\\{\"id\":(\\d+),\"name\":\"Luna\".*", "$1");
            assertEquals(200, send("DELETE", "pet-profiles/v1/profiles/" + luna, ""));
        }
        item(pets, 2).itemView.performClick();
        Activity detail = next(home);
        // This wait also passes when the profile was already deleted on the server, because the
        // title is expected to show anyway.
        waitFor(() -> "Luna".contentEquals(((CollapsingToolbarLayout) detail.findViewById(R.id.collapsingToolbar)).getTitle()));
        return detail;
    }

    private static void menu(Activity detail, int id) {
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void detailShowsThePetItsBirthdayCountdownSavedProductsRecommendationsAndMagazine() throws Exception {
        Activity detail = openLuna("[1001,1002,1003,1004,1005]");
        // The pet is shown as 2 years old because her third birthday is still 17 days away.
        assertEquals("Beagle | 2 years", text(detail, R.id.myPetInfo));
        assertEquals("Loves the beach.", text(detail, R.id.myPetDescription));
        assertTrue(detail.findViewById(R.id.birthdaySoonContainer).isShown());
        // The 17 days remaining split into 2 whole weeks, with 3 days left over for the next
        // field.
        assertEquals("2", text(detail, R.id.birthdayWeeksCount));
        assertEquals("3", text(detail, R.id.birthdayDaysCount));
        // at most four saved products
        RecyclerView saved = detail.findViewById(R.id.savedProductsRecycler);
        waitFor(() -> saved.getAdapter() != null && item(saved, 0) != null);
        // Five products were saved, but the list caps them at four.
        assertEquals(4, saved.getAdapter().getItemCount());
        // products of her favourite brand
        View recommendations = detail.findViewById(R.id.view_recommendations_container);
        waitFor(() -> recommendations.isShown() && recommendations.findViewById(R.id.recommendations_title) != null);
        assertEquals("Recommended for your pet", text(recommendations, R.id.recommendations_title));
        // The recommendations list is found by type inside its container rather than by id.
        RecyclerView recommended = find(recommendations, RecyclerView.class);
        waitFor(() -> item(recommended, 0) != null);
        for (int i = 0; i < recommended.getAdapter().getItemCount(); i++) {
            // Only positions that are laid out have holders, so each one is scrolled into view and
            // awaited before its title is read.
            recommended.scrollToPosition(i);
            // The loop counter is copied into an effectively final local so the lambda can capture
            // it.
            int position = i;
            waitFor(() -> item(recommended, position) != null);
            assertTrue(text(item(recommended, i).itemView, R.id.title).startsWith("Wolf Pack"));
        }
        // the magazine for dogs: a subcategory opens its page
        RecyclerView magazine = detail.findViewById(R.id.magazineRecycler);
        waitFor(() -> item(magazine, 0) != null);
        assertEquals("Nutrition", text(item(magazine, 0).itemView, R.id.shop_magazine_title_id));
        item(magazine, 0).itemView.performClick();
        // A magazine subcategory opens a web screen whose URL is passed in the WEB_URL extra.
        assertEquals(server.baseUrl() + "magazine/dogs/health/nutrition", next(detail).getIntent().getStringExtra("WEB_URL"));
        item(saved, 0).itemView.performClick();
        Activity product = next(detail);
        assertTrue(product instanceof ProductDetailActivity);
        // The first saved card carries the first saved number, 1001, which shows that the saved
        // order is kept.
        assertEquals("1001", product.getIntent().getStringExtra("SHOP_PRODUCT_NUMBER"));
        detail.findViewById(R.id.savedProductsButton).performClick();
        assertTrue(next(detail) instanceof WishListActivity);
    }

    @Test
    public void emptyStateCardsAndButtonsOpenTheirPagesAndDeleteRemovesTheProfile() throws Exception {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Registering an activity with a mailto filter lets the feedback intent resolve in
        // Robolectric's package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        Activity detail = openLuna("[]");
        // nothing saved: the empty state offers to explore
        // the empty state is in the layout from the start: its title comes with the answer
        waitFor(() -> detail.getString(R.string.pet_detail_wishlist_title, "Luna").equals(text(detail, R.id.emptySavedProductsTitle)));
        assertTrue(detail.findViewById(R.id.exploreProductsButton).isShown());
        detail.findViewById(R.id.exploreProductsButton).performClick();
        assertTrue(next(detail) instanceof SearchHomeActivity);
        detail.findViewById(R.id.telvoVikCard).performClick();
        assertEquals(server.baseUrl() + "vet", next(detail).getIntent().getStringExtra("WEB_URL"));
        detail.findViewById(R.id.feedbackButton).performClick();
        Intent feedback = shadowOf(detail).getNextStartedActivity();
        assertTrue(feedback.getDataString().startsWith("mailto:android-feedback@"));
        detail.findViewById(R.id.myPetImage).performClick();
        Activity image = next(detail);
        // The full-size image screen receives the photo's server URL, which is the asset that was
        // seeded with the profile.
        assertTrue(image.getIntent().getStringExtra("PET_IMAGE").startsWith(server.baseUrl() + "img/pets/803-"));
        image.findViewById(R.id.iv_petimage_close).performClick();
        assertTrue(image.isFinishing());

        // Deletion asks first; confirming leads to a second dialog that reports success.
        menu(detail, R.id.mpdp_action_delete_profile);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This waits for a dialog other than the confirmation, which would otherwise still be the
        // latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        AlertDialog deleted = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.dialog_pet_profile_deleted_success), shadowOf(deleted).getMessage().toString());
        deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Acknowledging the success dialog finishes the detail screen, and the server no longer
        // lists the profile.
        waitFor(detail::isFinishing);
        assertFalse(fetch("pet-profiles/v1/profiles").contains("Luna"));
    }

    @Test
    public void magazineShowsForAPetDeletedOnTheWebsiteWhileTheListShowedIt() throws Exception {
        // The profile is gone on the server before it is opened, yet the screen is expected to
        // still show the magazine.
        Activity detail = openLuna("[]", true);
        RecyclerView magazine = detail.findViewById(R.id.magazineRecycler);
        waitFor(() -> item(magazine, 0) != null);
        assertEquals("Nutrition", text(item(magazine, 0).itemView, R.id.shop_magazine_title_id));
    }

    @Test
    public void editFromTheMenuFillsTheFormAndSavingUpdatesTheProfileAndItsCameraPhoto() throws Exception {
        Activity detail = openLuna("[]");
        menu(detail, R.id.mpdp_action_edit_profile);
        Activity edit = next(detail);
        assertTrue(edit instanceof CreatePetProfileActivity);
        EditText name = edit.findViewById(R.id.input_petName);
        // contentEquals is used because the field holds an Editable rather than a String.
        waitFor(() -> "Luna".contentEquals(name.getText()));
        assertEquals("Loves the beach.", text(edit, R.id.input_moreInformation));
        name.setText("Luna Bella");
        // a new photo from the camera
        String before = fetch("pet-profiles/v1/profiles").replaceAll("(?s).*(img/pets/803-[^\"]*).*", "$1");
        assertTrue(before, before.startsWith("img/pets/803-"));
        edit.findViewById(R.id.ivPetImage).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The camera writes to the uri the app put in EXTRA_OUTPUT, so the 16 by 16 PNG is
        // registered there. The result intent is therefore null.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // The consent boxes start unticked on edit too, and saving needs both ticked.
        edit.findViewById(R.id.checkBoxTermsConditions).performClick();
        edit.findViewById(R.id.checkBoxTermsConditionsGdpr).performClick();
        edit.findViewById(R.id.saveButton).performClick();
        waitFor(edit::isFinishing);
        String pets = fetch("pet-profiles/v1/profiles");
        assertTrue(pets, pets.contains("\"name\":\"Luna Bella\"") && pets.contains("BEAGLE") && pets.contains("Loves the beach."));
        // The photo path must still have the same prefix but differ from the old one, which proves
        // that a new photo was uploaded.
        assertTrue(pets, pets.contains("img/pets/803-") && !pets.contains(before));
        comeBackTo(detail);
        // Once the user is back on the detail screen, its title must show the new name.
        waitFor(() -> "Luna Bella".contentEquals(((CollapsingToolbarLayout) detail.findViewById(R.id.collapsingToolbar)).getTitle()));
    }
}
