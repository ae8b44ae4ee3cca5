package drawerinterfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of the side menu's item list.
 */
public interface DrawerItem {

    /** The item's id (-1 when it has none); the drawer finds items by it. */
    long getIdentifier();

    DrawerItem withIdentifier(long identifier);

    boolean isSelected();

    DrawerItem withSelected(boolean selected);

    /** Whether a tap marks the item as the selected one. */
    boolean isSelectable();

    DrawerItem withSelectable(boolean selectable);

    /** Whether a tap on the row is reported to the drawer's item listener. */
    boolean isClickable();

    /** Makes the row's view (not yet attached to parent). */
    View createView(Context context, ViewGroup parent);
}
