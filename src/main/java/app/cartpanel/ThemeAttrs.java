package app.cartpanel;

import de.bitiba.R;

/**
 * Theme colour attributes the cart panel resolves (ViewUtils.resolveColor), each with a fallback
 * in DefaultColors.
 */
final class ThemeAttrs {
    static final int dividerAttr = R.attr.colorControlHighlight;
    static final int backgroundAttr = android.R.attr.colorBackground;

    private ThemeAttrs() {
    }
}
