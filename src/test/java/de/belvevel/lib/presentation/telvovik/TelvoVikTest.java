/*
 * Tests the vet search screen. With vet pages configured, the screen lists four option rows in a
 * fixed order, and a row opens its page in the web screen under the server's base URL. For a shop
 * without vet pages, the screen shows a server error dialog, and confirming that dialog closes the
 * screen.
 */
package de.belvevel.lib.presentation.telvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TelvoVikTest extends ShopAppTest {
    @Test
    public void vetSearchOptionsOpenTheirPages() {
        HomeActivity home = startAtHome();
        home.onMenuItemSelected(R.string.menu_item_telvovik);
        Activity vet = next(home);
        RecyclerView options = vet.findViewById(R.id.telvovik_options_list);
        // getChildCount counts only attached rows, so the titles array holds the options that were
        // laid out; all four must be attached for the check below to pass.
        String[] titles = new String[options.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) options.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
        }
        // Joining both sides with "|" checks the order and the count in one assertion.
        assertEquals(String.join("|", vet.getString(R.string.telvovik_option_home), vet.getString(R.string.telvovik_option_faq),
                vet.getString(R.string.telvovik_option_help), vet.getString(R.string.telvovik_option_terms)), String.join("|", titles));
        // Row 1 is the FAQ option; its page opens in a web activity whose WEB_URL is base +
        // "vet/faq".
        options.getChildAt(1).performClick();
        assertEquals(server.baseUrl() + "vet/faq", next(vet).getIntent().getStringExtra("WEB_URL"));
    }

    @Test
    public void withoutVetPagesTheServerErrorClosesIt() {
        // The shop prefix starts the app on a shop for which the server has no vet pages, so the
        // screen opens straight into the error dialog.
        HomeActivity home = startAtHome("petshop-co-uk.");
        TelvoVikActivity.start(home);
        Activity vet = next(home);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(vet.getString(R.string.dialog_server_error_text), shadowOf(error).getMessage().toString());
        // The dialog's positive button finishes the screen; the wait lets that finishing run.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(vet::isFinishing);
    }
}
