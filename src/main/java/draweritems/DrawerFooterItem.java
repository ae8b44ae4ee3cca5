package draweritems;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * The small text at the end of the side menu (app name and version). Not tappable.
 */
public class DrawerFooterItem extends AbstractDrawerItem<DrawerFooterItem> {

    private String text;
    private int textColorRes;

    public DrawerFooterItem() {
        withSelectable(false);
    }

    public DrawerFooterItem withText(String text) {
        this.text = text;
        return this;
    }

    public DrawerFooterItem withTextColor(@ColorRes int textColorRes) {
        this.textColorRes = textColorRes;
        return this;
    }

    public String getText() {
        return text;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        TextView footer = new TextView(context);
        footer.setText(text);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (textColorRes != 0) {
            footer.setTextColor(ContextCompat.getColor(context, textColorRes));
        }
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16));
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return footer;
    }
}
