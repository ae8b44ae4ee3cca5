package app.cartpanel.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cartpanel.model.ListEntry;

/**
 * A bundle of articles; it can be the panel header's selection (a {@link ListEntry}) and is shown
 * as a row with its name.
 */
public class CartBundleItem extends ClickableItem implements ListEntry {

    public CartBundleItem(long id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return createTextRow(context, name, 16);
    }
}
