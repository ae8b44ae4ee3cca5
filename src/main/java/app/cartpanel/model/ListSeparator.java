package app.cartpanel.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cartpanel.DefaultColors;
import app.cartpanel.items.ClickableItem;
import app.ui.ViewUtils;

/**
 * A thin divider line between groups of entries. It takes no clicks and is never removed.
 */
public class ListSeparator extends ClickableItem {

    public ListSeparator() {
        enabled = false;
        removable = false;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View divider = new View(context);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dp(1, context)));
        divider.setBackgroundColor(context.getResources().getColor(DefaultColors.dividerColor));
        return divider;
    }
}
