package app.cartpanel.items;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cartpanel.CartListener;
import app.cartpanel.model.ListItem;
import app.ui.ViewUtils;

/**
 * Base of the panel's entries: id, name, the enabled/removable/locked states and the listener a
 * click on the entry is reported to.
 */
public abstract class ClickableItem implements ListItem {

    protected long id = -1;
    protected CharSequence name;
    protected boolean enabled = true;
    protected boolean removable = true;
    protected boolean locked = false;
    protected CartListener clickListener;

    @Override
    public long getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isRemovable() {
        return removable;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public CartListener getClickListener() {
        return clickListener;
    }

    /**
     * A one-line row showing the given text at the given size (sp), with 16dp side padding.
     */
    protected static TextView createTextRow(Context context, CharSequence text, float textSizeSp) {
        TextView row = new TextView(context);
        int padding = (int) ViewUtils.dp(16, context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setText(text);
        return row;
    }
}
