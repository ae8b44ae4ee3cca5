package app.cartpanel;

import de.bitiba.R;

/**
 * Shadow strips of the cart panel's sticky footer and fixed header.
 */
final class Drawables {
    static final int footerShadow = R.drawable.cartpanel_footer_shadow;
    static final int headerShadow = R.drawable.cartpanel_header_shadow;

    private Drawables() {
    }
}
