package de.belvevel.lib.presentation.search.searchresult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.bitiba.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CalvazoResultActivityTest extends ShopAppTest {
    static String dump(View v, String ind) {
        StringBuilder sb = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + "\n");
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(dump(g.getChildAt(i), ind + "  "));
        }
        return sb.toString();
    }

    @Test
    public void explore() {
        HomeActivity home = startAtHome();
        CalvazoResultActivity.startWithQuery(home, "food", "score");
        Activity result = next(home);
        RecyclerView list = result.findViewById(R.id.resultRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        result.findViewById(R.id.sortButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("AFTER SORT: dialog=" + ShadowDialog.getLatestDialog() + " next=" + shadowOf(result).peekNextStartedActivity());
        result.findViewById(R.id.filterButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("AFTER FILTER: dialog=" + ShadowDialog.getLatestDialog() + " next=" + shadowOf(result).peekNextStartedActivity());
        Activity filter = next(result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DUMP F\n" + dump(filter.getWindow().getDecorView(), ""));
    }
}
