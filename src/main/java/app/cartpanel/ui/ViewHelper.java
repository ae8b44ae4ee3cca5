package app.cartpanel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import app.ui.ViewUtils;

/**
 * View helpers of the cart panel.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Gives the row the theme's touch feedback (selectableItemBackground).
     */
    public static void applyRipple(View view) {
        TypedArray attributes = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setBackground(attributes.getDrawable(0));
        attributes.recycle();
    }

    /**
     * The panel's width: the screen width less a 56dp strip, at most 320dp.
     */
    public static int getDrawerWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (int) Math.min(screenWidth - ViewUtils.dp(56, context), ViewUtils.dp(320, context));
    }
}
