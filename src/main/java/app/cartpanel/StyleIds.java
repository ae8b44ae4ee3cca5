/*
 * Two fixed int constants, referenced by name.
 */
package app.cartpanel;

public final class StyleIds {
    public static final int buttonStyle = 2131820946;
    public static final int textStyle = 2131820947;
}
