package app.cartpanel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cartpanel.model.ListItem;
import app.fastlist.ItemAdapter;
import app.headerlist.HeaderAdapter;

/**
 * The cart panel: a root layout (a RelativeLayout) with the list of entries in a RecyclerView
 * (header section, entries, footer section), an optional fixed header view and a sticky footer
 * with its own entries. CartViewFactory builds and places the views from the settings here.
 */
public class UndoMessageAdapter {

    final Context context;
    final ViewGroup rootLayout;
    final RecyclerView recyclerView;

    /** Entries of the sticky footer, shown below the list. */
    final List<ListItem> items = new ArrayList<>();
    ViewGroup footerContainer;
    View footerShadowView;
    View footerView;
    boolean footerSticky = false;
    boolean showFooterShadow = true;
    boolean showTopDivider = true;
    boolean fullscreen = false;
    boolean drawUnderNavBar = false;

    CartSource cartSource;
    boolean headerFixed = false;
    View fixedHeaderView;
    View headerView;
    boolean headerElevated = true;
    int headerTopPadding = 0;
    int headerBottomPadding = 0;
    boolean headerSticky = false;

    CartListener itemListener;
    Integer drawerGravity = Gravity.START;
    int drawerWidth = -1;

    private final ItemAdapter<ListItem> adapter = new ItemAdapter<>();
    private final HeaderAdapter<ListItem> headerAdapter = new HeaderAdapter<>();
    private final HeaderAdapter<ListItem> footerAdapter = new HeaderAdapter<>();

    public UndoMessageAdapter(Context context, ViewGroup rootLayout, RecyclerView recyclerView) {
        this.context = context;
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.setAdapter(new ConcatAdapter(headerAdapter, adapter, footerAdapter));
        }
    }

    /** The entries of the list. */
    public ItemAdapter<ListItem> getAdapter() {
        return adapter;
    }

    /** The section above the entries. */
    public HeaderAdapter<ListItem> getHeaderAdapter() {
        return headerAdapter;
    }

    /** The section below the entries. */
    public HeaderAdapter<ListItem> getFooterAdapter() {
        return footerAdapter;
    }

    /**
     * Unmarks every row of the sticky footer.
     */
    void clearSelection() {
        if (footerContainer != null) {
            for (int i = 0; i < footerContainer.getChildCount(); i++) {
                View child = footerContainer.getChildAt(i);
                child.setActivated(false);
                child.setSelected(false);
            }
        }
    }

    /**
     * Drops the selection a click made: the footer rows are unmarked and the list is redrawn.
     */
    void dismissSelection() {
        clearSelection();
        adapter.notifyItemsChanged();
    }
}
