package draweritems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * A row made of a view of the caller's own (e.g. the social links), optionally with a divider
 * above it. The view moves into the list each time the list is built.
 */
public class DrawerViewItem extends AbstractDrawerItem<DrawerViewItem> {

    private View view;
    private boolean divider;

    public DrawerViewItem() {
        withSelectable(false);
    }

    public DrawerViewItem withView(View view) {
        this.view = view;
        return this;
    }

    public DrawerViewItem withDivider(boolean divider) {
        this.divider = divider;
        return this;
    }

    public View getView() {
        return view;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (divider) {
            container.addView(createDivider(context));
        }
        if (view != null) {
            ViewParent oldParent = view.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(view);
            }
            container.addView(view);
        }
        return container;
    }
}
