package app.cartpanel.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The entry of a bundle in the panel's short list: same id and name as the bundle. An animated
 * entry fades in when its row is shown.
 */
public class CartBundleWrapper extends ClickableItem {

    private boolean animated = true;

    public CartBundleWrapper(CartBundleItem item) {
        this.id = item.getId();
        this.name = item.getName();
        this.enabled = item.isEnabled();
        this.locked = item.isLocked();
        this.clickListener = item.getClickListener();
    }

    public CartBundleWrapper setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View row = createTextRow(context, name, 16);
        if (animated) {
            row.setAlpha(0f);
            row.animate().alpha(1f).setDuration(300).start();
        }
        return row;
    }
}
