package draweritems;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import de.bitiba.R;
import drawerinterfaces.DrawerItem;

/**
 * Id, selection and the shared pieces of the side menu's rows; T is the item's own type, so the
 * with-methods chain.
 */
public abstract class AbstractDrawerItem<T extends AbstractDrawerItem<T>> implements DrawerItem {

    private long identifier = -1L;
    private boolean selected;
    private boolean selectable = true;

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public T withIdentifier(long identifier) {
        this.identifier = identifier;
        return self();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public T withSelected(boolean selected) {
        this.selected = selected;
        return self();
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public T withSelectable(boolean selectable) {
        this.selectable = selectable;
        return self();
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** A 1dp line in the divider colour, as wide as the list. */
    static View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.drawer_divider));
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(context, 1)));
        return divider;
    }
}
