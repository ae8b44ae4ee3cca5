package app.cartpanel.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A main entry of the panel: an article, shown as a row with its name.
 */
public class CartArticleItem extends ClickableItem {

    public CartArticleItem(long id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return createTextRow(context, name, 16);
    }
}
