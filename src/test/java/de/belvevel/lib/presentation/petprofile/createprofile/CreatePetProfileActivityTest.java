/*
 * Exercises the pet-profile form end to end under Robolectric against a local shop server, from
 * the home screen's third tab through sign-in to a saved profile. The helpers set the pet-type
 * spinner and hand a generated gallery picture back through the content resolver. The single test
 * checks that the form's fields follow the pet type, that the birthday and favourite-food limits
 * hold, and that saving is gated on both consent boxes. It then reads the stored profile back from
 * the server and checks that the home list has grown. The server is restarted after each test, so
 * the next test starts against a newly started instance.
 */
package de.belvevel.lib.presentation.petprofile.createprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import com.google.android.material.tabs.TabLayout;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.petprofile.petdetail.PetDetailActivity;
import de.bitiba.R;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.ShopServer;

public class CreatePetProfileActivityTest extends ShopAppTest {

    @After
    public void restartServer() throws Exception {
        // Stopping before starting means the old instance is shut down before its replacement is
        // created.
        server.stop();
        server = ShopServer.start();
    }

    /**
     * isShown is true only when the view and every ancestor are visible and attached. This is a
     * stricter check than the view's own visibility flag, so a field hidden by its parent layout
     * counts as not shown.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    private void selectType(Activity create, int position) {
        ((Spinner) create.findViewById(R.id.petType)).setSelection(position);
        // The wait's condition is already true, so its only effect is to give the main looper a
        // turn. This lets the spinner's selection listener run before the caller checks which
        // fields are visible.
        waitFor(() -> true);
    }

    /** Picks a photo from the library: a small picture the gallery hands back. */
    private void pickPhoto(Activity create) {
        create.findViewById(R.id.ivPetImage).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the 64 by 64 picture, and so its PNG bytes, identical on every run:
        // 4096 pixels, each with three random channels.
        Random random = new Random(1);
        for (int i = 0; i < 64 * 64; i++) {
            picture.setPixel(i % 64, i / 64, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on each call, so the app can open the same uri more
        // than once without finding a spent stream.
        shadowOf(create.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // The uri comes back as the result of the exact intent the screen started, as a gallery
        // app would return it.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void createsAProfileFromTheFormAndTheTabShowsIt() throws Exception {
        HomeActivity home = startAtHome();
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(2).select();
        home.findViewById(R.id.btn_create_profile).performClick();
        // Pressing create first leads to a sign-in screen; only after signIn does the form itself
        // become the next activity.
        signIn(next(home));
        Activity create = next(home);
        // The text assertion waits for the label text to arrive from the service rather than using
        // the layout's built-in string.
        waitFor(() -> shown(create, R.id.editProfileForm));
        // the service's labels
        waitFor(() -> text(create, R.id.tve_petNameLabel).startsWith("Your pet's name"));
        // the form follows the pet type
        selectType(create, 6);
        // At spinner position 6, species, breed and food brand all become free-text inputs, and
        // the favourite-food picker is hidden.
        assertTrue(shown(create, R.id.input_petSpecies) && shown(create, R.id.input_other_breed) && shown(create, R.id.input_otherFoodBrand));
        assertFalse(shown(create, R.id.favouriteFoodLayout));
        selectType(create, 2);
        // Position 2 keeps a free-text breed but brings the favourite-food picker back, with
        // neither species nor the breed list shown.
        assertTrue(shown(create, R.id.input_other_breed) && shown(create, R.id.favouriteFoodLayout));
        assertFalse(shown(create, R.id.input_petSpecies) || shown(create, R.id.breedLayout));
        // Position 0 is the type that is actually saved; its breed list at index 1 is what the
        // server later records as BEAGLE.
        selectType(create, 0);
        assertTrue(shown(create, R.id.breedLayout));
        ((Spinner) create.findViewById(R.id.petBreed)).setSelection(1);
        ((EditText) create.findViewById(R.id.input_petName)).setText("Rex");
        ((EditText) create.findViewById(R.id.input_nickName)).setText("Rexi");
        ((EditText) create.findViewById(R.id.input_moreInformation)).setText("Loves long walks.");
        create.findViewById(R.id.rbTutorial2).performClick();
        // birthday: from 1960 to today
        create.findViewById(R.id.input_birthday).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(birthday.getDatePicker().getMinDate());
        // The picker's lower bound is checked only by its year, so any day in 1960 passes.
        assertEquals(1960, min.get(Calendar.YEAR));
        // DatePicker months are zero-based, so month 4 here is May and the chosen date is 3 May
        // 2021.
        birthday.updateDate(2021, 4, 3);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(create, R.id.input_birthday).isEmpty());
        // favourite foods: a fourth is refused
        create.findViewById(R.id.petFavouriteFood).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog foods = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four rows are tapped, but the fourth is refused with a toast and stays unchecked. That
        // leaves three brands, which is the count the chosen-foods list must reach.
        for (int i = 0; i < 4; i++) {
            shadowOf(foods.getListView()).performItemClick(i);
        }
        assertEquals("Choose up to three brands.", ShadowToast.getTextOfLatestToast());
        assertFalse(foods.getListView().isItemChecked(3));
        foods.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView chosen = create.findViewById(R.id.favouriteFoodsRecyclerView);
        waitFor(() -> chosen.getAdapter() != null && chosen.getAdapter().getItemCount() == 3);
        pickPhoto(create);
        // terms and consent
        create.findViewById(R.id.terms_and_conditions_text).performClick();
        // Tapping the terms text opens a dialog, whereas tapping the GDPR text opens a web page
        // for the privacy URL.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        create.findViewById(R.id.checkBoxTermsConditionsGdprText).performClick();
        assertEquals(server.baseUrl() + "info/privacy", shadowOf(create).getNextStartedActivity().getStringExtra("WEB_URL"));
        View save = create.findViewById(R.id.saveButton);
        // Save stays disabled until both consent checkboxes are ticked; ticking only one would
        // leave this assertion true.
        assertFalse(save.isEnabled());
        create.findViewById(R.id.checkBoxTermsConditions).performClick();
        create.findViewById(R.id.checkBoxTermsConditionsGdpr).performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        // A successful save opens the pet's detail screen and finishes the form, so pressing back
        // cannot return to it.
        assertTrue(next(create) instanceof PetDetailActivity);
        assertTrue(create.isFinishing());
        String pets = fetch("pet-profiles/v1/profiles");
        assertTrue(pets, pets.contains("\"name\":\"Rex\",\"nickname\":\"Rexi\""));
        // Exactly one of the two brand names must be stored, which shows that the refused fourth
        // choice never reached the server.
        assertTrue(pets, pets.contains("BEAGLE") && pets.contains("CHEWMASTER") && !pets.contains("NORDIC"));
        // The uploaded gallery picture must appear among the stored asset paths.
        assertTrue(pets, pets.contains("/img/pets/803-"));
        comeBackTo(home);
        // Back on home, the pet list must refresh on its own until it shows three entries,
        // including the new profile.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.rv_petprofiles)).getAdapter().getItemCount() == 3);
    }
}
