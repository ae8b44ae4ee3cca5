package app.cartpanel.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The entry of an article or variant in the panel's short list: same id and name as the wrapped
 * entry; in compact mode only the first letter of the name is shown.
 */
public class CartVariantWrapper extends ClickableItem {

    private boolean compactMode;

    public CartVariantWrapper(CartVariantItem item) {
        wrap(item);
    }

    public CartVariantWrapper(CartArticleItem item) {
        wrap(item);
    }

    private void wrap(ClickableItem item) {
        this.id = item.getId();
        this.name = item.getName();
        this.enabled = item.isEnabled();
        this.locked = item.isLocked();
        this.clickListener = item.getClickListener();
    }

    public CartVariantWrapper setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
        return this;
    }

    /**
     * A selectable entry is taken out of the list when it is clicked.
     */
    public CartVariantWrapper setSelectable(boolean selectable) {
        this.removable = selectable;
        return this;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        CharSequence text = name;
        if (compactMode && !TextUtils.isEmpty(name)) {
            text = name.subSequence(0, 1);
        }
        TextView row = createTextRow(context, text, 14);
        row.setEllipsize(TextUtils.TruncateAt.END);
        return row;
    }
}
