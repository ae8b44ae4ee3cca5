package app.headerlist;

import java.util.Arrays;

import app.cartpanel.model.ListItem;
import app.fastlist.ItemAdapter;

/**
 * The entries of a header or footer section of a list.
 */
public class HeaderAdapter<T extends ListItem> extends ItemAdapter<T> {

    /**
     * Puts the entry at the position, replacing the one there; at the end it is appended.
     */
    public void set(int position, T item) {
        if (position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        } else {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    @SafeVarargs
    public final void addItems(T... newItems) {
        int start = items.size();
        items.addAll(Arrays.asList(newItems));
        notifyItemRangeInserted(start, newItems.length);
    }
}
