/*
 * Applies a ShapeStyle's colours to a GradientDrawable: the fill colour always, an outline only
 * for a positive stroke width; null colours leave the drawable untouched.
 */
package colors;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import style.ShapeStyle;

/**
 * Paints a shape drawable in a ShapeStyle's colours: its fill and, if any, its outline.
 */
public final class DrawableColorizer {

    private DrawableColorizer() {
    }

    public static void colorize(ShapeStyle.Colors colors, Context context, GradientDrawable drawable) {
        if (colors == null) {
            return;
        }
        drawable.setColor(ContextCompat.getColor(context, colors.getFillColorRes()));
        if (colors.getStrokeWidthDp() > 0) {
            // Converts dp to pixels for this display and rounds, e.g. 1.5 dp at density 2 gives 3
            // px.
            int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    colors.getStrokeWidthDp(), context.getResources().getDisplayMetrics()));
            drawable.setStroke(width, ContextCompat.getColor(context, colors.getStrokeColorRes()));
        }
    }
}
