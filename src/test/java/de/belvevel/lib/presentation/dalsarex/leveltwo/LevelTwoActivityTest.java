package de.belvevel.lib.presentation.dalsarex.leveltwo;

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

public class LevelTwoActivityTest extends ShopAppTest {
    static String dump(View v, String ind) {
        StringBuilder sb = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + "\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(dump(g.getChildAt(i), ind + "  "));
        }
        return sb.toString();
    }
    void idle() { shadowOf(android.os.Looper.getMainLooper()).idle(); }

    @Test
    public void explore() {
        HomeActivity home = startAtHome();
        LevelTwoActivity.start(home);
        Activity two = next(home);
        RecyclerView rv = two.findViewById(R.id.rv_level_two);
        waitFor(() -> rv.getAdapter() != null);
        idle();
        System.out.println("FINISHING " + two.isFinishing());
        System.out.println("DUMP2\n" + dump(two.getWindow().getDecorView(), ""));
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity three = next(two);
        try { Thread.sleep(1500); } catch (Exception e) {}
        idle();
        System.out.println("FINISHING3 " + three.isFinishing() + " next=" + shadowOf(three).peekNextStartedActivity());
        System.out.println("DUMP3\n" + dump(three.getWindow().getDecorView(), ""));
    }
}
