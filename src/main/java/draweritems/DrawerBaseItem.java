package draweritems;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.bitiba.R;
import drawertext.ArticleItem;

/**
 * The usual menu entry: icon, name and, at the end, a badge text (e.g. a count).
 */
public class DrawerBaseItem extends DrawerSelectableItem {

    private ArticleItem badge;

    public DrawerBaseItem withBadge(ArticleItem badge) {
        this.badge = badge;
        return this;
    }

    public DrawerBaseItem withBadge(String badge) {
        return withBadge(new ArticleItem(badge));
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout row = (LinearLayout) super.createView(context, parent);
        if (badge != null) {
            TextView badgeView = new TextView(context);
            badge.applyTo(badgeView);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            badgeView.setTextColor(ContextCompat.getColor(context, R.color.drawer_text));
            row.addView(badgeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }
}
