/*
 * Collects the drawer's settings through chained setters and passes them to the NavigationDrawer
 * constructor in build, which throws IllegalStateException without an activity. Every other
 * setting is optional: no header leaves the panel with only the list, and no toolbar gives a
 * toggle without one. Null items give an empty list, and no selected item leaves each item's
 * selection as it is.
 */
package navdrawer;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import drawerinterfaces.DrawerItem;

/**
 * Builds the side menu of an activity (see NavigationDrawer); building again replaces the
 * activity's previous side menu.
 */
public class NavigationDrawerBuilder {

    private Activity activity;
    private DrawerHeader header;
    private Toolbar toolbar;
    private List<DrawerItem> items;
    private NavigationDrawer.ItemListener itemListener;
    private NavigationDrawer.DrawerListener drawerListener;
    /**
     * NavigationDrawer reads -1 as no preselection.
     */
    private long selectedItem = -1L;

    public NavigationDrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NavigationDrawerBuilder withHeader(DrawerHeader header) {
        this.header = header;
        return this;
    }

    public NavigationDrawerBuilder withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    /**
     * The list is stored as given; the drawer copies its entries only when build runs.
     */
    public NavigationDrawerBuilder withItems(List<DrawerItem> items) {
        this.items = items;
        return this;
    }

    public NavigationDrawerBuilder withItemListener(NavigationDrawer.ItemListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public NavigationDrawerBuilder withDrawerListener(NavigationDrawer.DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
        return this;
    }

    /** The identifier of the item shown as selected; -1 for none. */
    public NavigationDrawerBuilder withSelectedItem(long selectedItem) {
        this.selectedItem = selectedItem;
        return this;
    }

    public NavigationDrawer build() {
        if (activity == null) {
            throw new IllegalStateException("NavigationDrawerBuilder needs withActivity()");
        }
        return new NavigationDrawer(activity, header, toolbar, items, itemListener, drawerListener,
                selectedItem);
    }
}
