package app.cartpanel;

import de.bitiba.R;

/**
 * Sizes of the cart panel: footer shadow height, the list's bottom padding above the footer, and
 * the margin of a panel opened from the right.
 */
final class Dimens {
    static final int footerShadowHeight = R.dimen.cartpanel_footer_shadow_height;
    static final int footerPadding = R.dimen.cartpanel_footer_padding;
    static final int drawerMargin = R.dimen.cartpanel_drawer_margin;

    private Dimens() {
    }
}
