package app.cartpanel.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A secondary entry of the panel: a variant of an article, shown as a smaller row with its name.
 */
public class CartVariantItem extends ClickableItem {

    public CartVariantItem(long id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return createTextRow(context, name, 14);
    }
}
