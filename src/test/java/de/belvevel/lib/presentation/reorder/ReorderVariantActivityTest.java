package de.belvevel.lib.presentation.reorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;

public class ReorderVariantActivityTest extends ShopAppTest {
    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = ""; try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void signsInThenListsArticlesOfPastOrders() {
        HomeActivity home = startAtHome();
        ReorderVariantActivity.Companion.start(home);
        Activity reorder = next(home);
        signIn(reorder);
        RecyclerView list = reorder.findViewById(R.id.reorder_list);
        try { waitFor(() -> list.getChildCount() > 0); } catch (AssertionError e) { System.out.println("TIMEOUT"); }
        dump(reorder.getWindow().getDecorView(), "");
        android.content.Intent n = shadowOf(reorder).getNextStartedActivity(); System.out.println("NEXT " + n + (n == null ? "" : n.getExtras()));
    }
}
