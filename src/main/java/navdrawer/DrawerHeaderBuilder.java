/*
 * Collects the header's settings through chained setters and passes them to DrawerHeader in build,
 * which throws IllegalStateException when no activity was set. Everything else may stay unset: no
 * profiles gives an empty header, a background of 0 gives none, and selectionListEnabled starts as
 * true.
 */
package navdrawer;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import java.util.List;

import drawerinterfaces.DrawerHeaderItem;

/**
 * Builds the side menu's header.
 */
public class DrawerHeaderBuilder {

    private Activity activity;
    private int backgroundRes;
    private List<? extends DrawerHeaderItem> profiles;
    private boolean selectionListEnabled = true;
    private DrawerHeader.Listener listener;

    public DrawerHeaderBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DrawerHeaderBuilder withHeaderBackground(@DrawableRes int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    /**
     * The list is stored as given; DrawerHeader copies its entries only when build runs, so
     * changes made to it before build are included.
     */
    public DrawerHeaderBuilder withProfiles(List<? extends DrawerHeaderItem> profiles) {
        this.profiles = profiles;
        return this;
    }

    /** Whether a tap may open a list of further profiles (there is one profile here). */
    public DrawerHeaderBuilder withSelectionListEnabled(boolean selectionListEnabled) {
        this.selectionListEnabled = selectionListEnabled;
        return this;
    }

    public DrawerHeaderBuilder withListener(DrawerHeader.Listener listener) {
        this.listener = listener;
        return this;
    }

    public DrawerHeader build() {
        if (activity == null) {
            throw new IllegalStateException("DrawerHeaderBuilder needs withActivity()");
        }
        return new DrawerHeader(activity, backgroundRes, profiles, selectionListEnabled, listener);
    }
}
