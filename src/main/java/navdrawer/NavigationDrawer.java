/*
 * Wraps an activity's content in a DrawerLayout and adds a panel at the start edge, holding the
 * header view above a scrolling column of item rows. The constructor copies the items, marks the
 * preselected one, attaches or reuses the DrawerLayout, and builds the panel. It then wires the
 * toolbar toggle and a listener that passes on open, close and slide events for this panel. The
 * DrawerLayout is tagged with the drawer, so a later drawer on the same activity can find it,
 * detach it and reuse the layout.
 */
package navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import de.bitiba.R;
import draweritems.DrawerBaseItem;
import drawerinterfaces.DrawerItem;
import drawertext.ArticleItem;

/**
 * The side menu of an activity: a DrawerLayout around the activity's content with a panel at the
 * start edge holding the header and the item list, and the toolbar's drawer toggle.
 */
public class NavigationDrawer {

    /** Told about taps on a tappable item; returning false closes the drawer. */
    public interface ItemListener {
        boolean onItemSelected(View view, int position, DrawerItem drawerItem);
    }

    /** Told when the menu panel opens, closes or slides. */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerSlide(View drawerView, float slideOffset);
    }

    /**
     * Told about taps on the toolbar's navigation icon while it is not the drawer indicator;
     * returning false opens or closes the drawer as usual.
     */
    public interface NavigationListener {
        boolean onNavigationClick(View view);
    }

    /** The toolbar's drawer toggle, with its arrow drawable and indicator switch. */
    public static class DrawerToggle extends ActionBarDrawerToggle {

        DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, R.string.menu_drawer_open, R.string.menu_drawer_close);
        }

        DrawerToggle(Activity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.string.menu_drawer_open, R.string.menu_drawer_close);
        }

        public void setArrowDrawable(DrawerArrowDrawable drawable) {
            setDrawerArrowDrawable(drawable);
        }

        public void setIndicatorEnabled(boolean enabled) {
            setDrawerIndicatorEnabled(enabled);
        }
    }

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final LinearLayout slider;
    private final LinearLayout itemContainer;
    private final DrawerHeader header;
    /**
     * Rows are built in list order, so after each rebuild row i shows item i.
     */
    private final List<DrawerItem> items = new ArrayList<>();
    private final ItemListener itemListener;
    private final DrawerToggle drawerToggle;
    private final DrawerLayout.DrawerListener panelListener;
    private NavigationListener navigationListener;

    NavigationDrawer(Activity activity, DrawerHeader header, Toolbar toolbar, List<DrawerItem> items,
                     ItemListener itemListener, final DrawerListener drawerListener, long selectedItem) {
        this.activity = activity;
        this.header = header;
        this.itemListener = itemListener;
        if (items != null) {
            this.items.addAll(items);
        }
        for (DrawerItem item : this.items) {
            // A value of -1 means no preselection. A matching item is marked only when it is
            // selectable, and several items sharing the identifier are all marked.
            if (selectedItem != -1L && item.getIdentifier() == selectedItem && item.isSelectable()) {
                item.withSelected(true);
            }
        }

        drawerLayout = attachDrawerLayout(activity);

        slider = new LinearLayout(activity);
        slider.setOrientation(LinearLayout.VERTICAL);
        // A clickable panel takes taps on its empty space, so they do not reach the content
        // beneath it.
        slider.setClickable(true);
        slider.setBackgroundColor(ContextCompat.getColor(activity, R.color.drawer_background));
        // The START gravity in these layout params makes DrawerLayout treat the panel as a drawer
        // rather than as content.
        DrawerLayout.LayoutParams sliderParams = new DrawerLayout.LayoutParams(sliderWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
        if (header != null) {
            View headerView = header.getView();
            // A view can have only one parent, and the same header may still sit in an earlier
            // drawer's panel. It is taken out first, because addView would otherwise throw.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            slider.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scrollView = new ScrollView(activity);
        itemContainer = new LinearLayout(activity);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the scrolling list fill whatever height the header
        // leaves.
        slider.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        drawerLayout.addView(slider, sliderParams);
        showItems();

        drawerToggle = toolbar != null ? new DrawerToggle(activity, drawerLayout, toolbar)
                : new DrawerToggle(activity, drawerLayout);
        drawerToggle.setToolbarNavigationClickListener(this::onNavigationClicked);
        // Registered as a drawer listener, the toggle moves its icon along with the panel.
        drawerLayout.addDrawerListener(drawerToggle);
        panelListener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // The drawerView check passes on events only for this drawer's panel.
                if (drawerView == slider && drawerListener != null) {
                    drawerListener.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                if (drawerView == slider && drawerListener != null) {
                    drawerListener.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                if (drawerView == slider && drawerListener != null) {
                    drawerListener.onDrawerClosed(drawerView);
                }
            }
        };
        drawerLayout.addDrawerListener(panelListener);
        // Sets the toggle icon to match whether the panel is open now.
        drawerToggle.syncState();
        // attachDrawerLayout looks for this tag when another drawer is built on the activity.
        drawerLayout.setTag(this);
    }

    /**
     * The DrawerLayout that holds the activity's content: the one an earlier drawer made (its
     * panel and listeners are taken off), else a new one that the content moves into.
     */
    private static DrawerLayout attachDrawerLayout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Reuse needs the content view to hold exactly one child, a DrawerLayout tagged with a
        // drawer; anything else is wrapped anew.
        View first = content.getChildCount() == 1 ? content.getChildAt(0) : null;
        if (first instanceof DrawerLayout && first.getTag() instanceof NavigationDrawer) {
            ((NavigationDrawer) first.getTag()).detach();
            return (DrawerLayout) first;
        }
        DrawerLayout drawerLayout = new DrawerLayout(activity);
        // The children are collected before removeAllViews empties the content view. Each keeps
        // only its width and height in the new layout params, and as views without gravity they
        // become the DrawerLayout's content.
        List<View> children = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            children.add(content.getChildAt(i));
        }
        content.removeAllViews();
        for (View child : children) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            drawerLayout.addView(child, new DrawerLayout.LayoutParams(
                    params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    params != null ? params.height : ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.addView(drawerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return drawerLayout;
    }

    /** Takes this drawer's panel and listeners off its DrawerLayout (a new drawer replaces it). */
    private void detach() {
        // The content stays inside the layout; only this drawer's listeners and panel are removed,
        // so the new drawer can add its own.
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerLayout.removeDrawerListener(panelListener);
        drawerLayout.removeView(slider);
    }

    private int sliderWidth() {
        float density = activity.getResources().getDisplayMetrics().density;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The panel leaves 56dp of the screen uncovered but is at most 320dp wide. At density 3
        // and 1080 pixels, 1080 − 168 = 912 is below 960; at density 2 and 1600 pixels, the cap of
        // 640 wins.
        return Math.min(screenWidth - Math.round(56 * density), Math.round(320 * density));
    }

    private void onNavigationClicked(View view) {
        // With no listener, or one returning false, the drawer opens when closed and closes when
        // open.
        boolean consumed = navigationListener != null && navigationListener.onNavigationClick(view);
        if (!consumed) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                openDrawer();
            }
        }
    }

    /** Builds the rows of the item list anew from the items. */
    private void showItems() {
        // Every row is dropped and rebuilt, so row positions and selection states match the list.
        itemContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            itemContainer.addView(createRow(i, items.get(i)));
        }
    }

    private View createRow(final int position, final DrawerItem item) {
        View row = item.createView(activity, itemContainer);
        if (item.isClickable()) {
            // The position is fixed when the row is made. It stays right because additions,
            // removals and selection changes all rebuild the rows.
            row.setOnClickListener(view -> onItemClicked(view, position, item));
        }
        return row;
    }

    private void onItemClicked(View view, int position, DrawerItem item) {
        // Selecting a new selectable item clears all selections first, so only this one stays
        // selected, and the rebuild shows the change. An item that is already selected or not
        // selectable skips this step.
        if (item.isSelectable() && !item.isSelected()) {
            for (DrawerItem other : items) {
                other.withSelected(false);
            }
            item.withSelected(true);
            showItems();
        }
        // With no listener, the drawer closes.
        boolean consumed = itemListener != null && itemListener.onItemSelected(view, position, item);
        if (!consumed) {
            closeDrawer();
        }
    }

    public List<DrawerItem> getItems() {
        // Returns the live list, not a copy; changes made through it do not show until a later
        // rebuild.
        return items;
    }

    public DrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public void setOnNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(slider);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(slider);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(slider);
    }

    /** The item with this identifier, or null. */
    public DrawerItem getItem(long identifier) {
        for (DrawerItem item : items) {
            // When several items share the identifier, the first one wins.
            if (item.getIdentifier() == identifier) {
                return item;
            }
        }
        return null;
    }

    public void addItem(DrawerItem item) {
        // The item is appended with its selection state unchanged, and all rows are rebuilt.
        items.add(item);
        showItems();
    }

    /** Removes the items with this identifier. */
    public void removeItem(long identifier) {
        boolean removed = false;
        // Walking backward keeps the indexes still to be visited valid after each removal, so
        // every item with the identifier goes. Rows are rebuilt only when something was removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getIdentifier() == identifier) {
                items.remove(i);
                removed = true;
            }
        }
        if (removed) {
            showItems();
        }
    }

    /** Shows this badge text on the item with this identifier (an item with a badge place). */
    public void updateBadge(long identifier, ArticleItem badge) {
        for (int i = 0; i < items.size(); i++) {
            DrawerItem item = items.get(i);
            // Only DrawerBaseItem items take a badge; other items with the identifier are left
            // alone.
            if (item.getIdentifier() == identifier && item instanceof DrawerBaseItem) {
                ((DrawerBaseItem) item).withBadge(badge);
                // Only this one row is replaced, at the same index, with no full rebuild; the
                // bound check skips rows that do not exist.
                if (i < itemContainer.getChildCount()) {
                    itemContainer.removeViewAt(i);
                    itemContainer.addView(createRow(i, item), i);
                }
            }
        }
    }
}
