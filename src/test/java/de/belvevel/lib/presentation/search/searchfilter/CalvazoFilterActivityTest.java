package de.belvevel.lib.presentation.search.searchfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ShopAppTest;
import de.belvevel.lib.presentation.home.HomeActivity;
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;
import de.bitiba.R;
import org.junit.Test;
import search.SearchFilters;

public class CalvazoFilterActivityTest extends ShopAppTest {
    static String dump(View v, String ind) {
        StringBuilder sb = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "") + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" + (v instanceof android.widget.Checkable ? " checked=" + ((android.widget.Checkable) v).isChecked() : "") : "") + (v instanceof android.widget.RatingBar ? " r=" + ((android.widget.RatingBar) v).getRating() : "") + "\n");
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
        CalvazoResultActivity.startWithQuery(home, "food", "score");
        Activity result = next(home);
        RecyclerView list = result.findViewById(R.id.resultRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        result.findViewById(R.id.filterButton).performClick();
        Activity filter = next(result);
        idle();
        RecyclerView fl = filter.findViewById(R.id.filter_list);
        fl.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cta_navigateView).performClick();
        Activity rev = next(filter);
        idle();
        System.out.println("DUMP REV\n" + dump(rev.findViewById(R.id.container), ""));
        RecyclerView rl = rev.findViewById(R.id.review_filter_list);
        rl.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox_review).performClick();
        waitFor(() -> SearchFilters.getFilters().size() > 0);
        try { Thread.sleep(1000); } catch (Exception e) {}
        idle();
        System.out.println("DUMP REV2\n" + dump(rev.findViewById(R.id.container), ""));
        rev.finish();
        filter.findViewById(R.id.apply_container).performClick();
        Activity cat = next(filter);
        idle();
        System.out.println("DUMP CAT\n" + dump(cat.findViewById(R.id.container), ""));
        View tree = cat.findViewById(R.id.categoryTreeContainer);
        java.util.List<View> nodes = new java.util.ArrayList<>();
        collect(tree, nodes);
        nodes.get(0).performClick();
        idle();
        try { Thread.sleep(1000); } catch (Exception e) {}
        idle();
        System.out.println("DUMP CAT2 " + SearchFilters.getCategory() + "\n" + dump(cat.findViewById(R.id.container), ""));
        nodes.clear(); collect(tree, nodes);
        nodes.get(0).performClick();
        idle();
        try { Thread.sleep(1000); } catch (Exception e) {}
        idle();
        System.out.println("DUMP CAT3 " + SearchFilters.getCategory() + "\n" + dump(cat.findViewById(R.id.container), ""));
    }
    static void collect(View v, java.util.List<View> out) {
        if (v.getId() == R.id.node_value) { View p = v; while (!p.hasOnClickListeners()) p = (View) p.getParent(); out.add(p); }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
