/*
 * One fixed int constant, referenced by name.
 */
package app.cartpanel;

public final class ThemeIds {
    public static final int dialogTheme = 2131886364;
}
