package app.cartpanel.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cartpanel.DefaultColors;
import app.ui.ViewUtils;

/**
 * A list entry that holds a given view (a header or footer of the panel) with padding above and
 * below it. A section at the TOP gets a divider below, one at the BOTTOM a divider above, NONE none.
 * It takes no clicks and is never removed.
 */
public class SectionBuilder extends ClickableItem {

    public enum SectionPosition {
        TOP, BOTTOM, NONE
    }

    private View view;
    private SectionPosition position = SectionPosition.NONE;
    private int topPadding;
    private int bottomPadding;

    public SectionBuilder() {
        enabled = false;
        removable = false;
    }

    public SectionBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public SectionBuilder setPosition(SectionPosition position) {
        this.position = position;
        return this;
    }

    /** In pixels. */
    public SectionBuilder setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        return this;
    }

    /** In pixels. */
    public SectionBuilder setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        return this;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setPadding(0, topPadding, 0, bottomPadding);
        if (position == SectionPosition.BOTTOM) {
            container.addView(createDivider(context));
        }
        if (view != null) {
            // A view has only one parent: it leaves the list row it was shown in before.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        if (position == SectionPosition.TOP) {
            container.addView(createDivider(context));
        }
        return container;
    }

    private static View createDivider(Context context) {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dp(1, context)));
        divider.setBackgroundColor(context.getResources().getColor(DefaultColors.dividerColor));
        return divider;
    }
}
