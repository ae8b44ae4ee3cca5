package app.cartpanel;

/**
 * How a CartSource's header view sits in the panel's list: the padding below it (pixels) and
 * whether it stays on top as a sticky section.
 */
public class HeaderConfig {
    public int bottomPadding;
    public boolean sticky;

    public HeaderConfig(int bottomPadding, boolean sticky) {
        this.bottomPadding = bottomPadding;
        this.sticky = sticky;
    }
}
