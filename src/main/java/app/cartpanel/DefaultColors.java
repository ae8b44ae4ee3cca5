package app.cartpanel;

import de.bitiba.R;

/**
 * Colours the cart panel uses where the theme defines none.
 */
public final class DefaultColors {
    public static final int dividerColor = R.color.cartpanel_divider;
    public static final int backgroundColor = R.color.cartpanel_background;

    private DefaultColors() {
    }
}
