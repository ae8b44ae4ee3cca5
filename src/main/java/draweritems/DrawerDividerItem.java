package draweritems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain line between two groups of the side menu. Not tappable.
 */
public class DrawerDividerItem extends AbstractDrawerItem<DrawerDividerItem> {

    public DrawerDividerItem() {
        withSelectable(false);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return createDivider(context);
    }
}
