package app.cartpanel;

import android.view.View;

import app.cartpanel.model.ListItem;

/**
 * Told about a click on an entry of the cart panel.
 */
public interface CartListener {

    /**
     * @return true when the click is handled and the selection should stay
     */
    boolean onItemClick(View view, int position, ListItem item);
}
