package app.cartpanel.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An entry of the cart panel's lists: it has an id, builds its own row view, and says whether it
 * takes clicks (enabled), is taken out of the list when clicked (removable) and is kept in place
 * (locked).
 */
public interface ListItem {

    /** -1 for an item without an id. */
    long getId();

    boolean isEnabled();

    boolean isRemovable();

    boolean isLocked();

    /** Builds the row view, with parent only for the layout params. */
    View createView(Context context, ViewGroup parent);
}
