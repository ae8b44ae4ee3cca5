package app.cartpanel;

import android.view.View;

import app.cartpanel.model.ListEntry;

/**
 * The header of the cart panel: its view, how it is placed (config) and the entry currently
 * selected in it.
 */
public class CartSource {

    public final HeaderConfig config;
    private final View headerView;
    private ListEntry selection;

    public CartSource(View headerView, HeaderConfig config) {
        this.headerView = headerView;
        this.config = config;
    }

    /** The header view the panel shows. */
    public View createView() {
        return headerView;
    }

    public ListEntry getSelection() {
        return selection;
    }

    public void setSelection(ListEntry selection) {
        this.selection = selection;
    }
}
