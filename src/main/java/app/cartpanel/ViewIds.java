package app.cartpanel;

import de.bitiba.R;

/**
 * Ids of the views the cart panel adds to its root layout, so the list can be placed relative to
 * them.
 */
final class ViewIds {
    static final int footerId = R.id.cartpanel_footer;
    static final int headerId = R.id.cartpanel_header;

    private ViewIds() {
    }
}
