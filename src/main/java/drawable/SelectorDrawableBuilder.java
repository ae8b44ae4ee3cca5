/*
 * Turns a ShapeStyle into a StateListDrawable with a pressed look and a default look, both built
 * from the same shape resource and colored by DrawableColorizer.
 */
package drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.appcompat.content.res.AppCompatResources;
import colors.DrawableColorizer;
import style.ShapeStyle;

public class SelectorDrawableBuilder {

    private ShapeStyle config;

    public SelectorDrawableBuilder(ShapeStyle config) {
        this.config = config;
    }

    public StateListDrawable buildStateDrawable(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // The shape resource must resolve to a GradientDrawable or the cast fails. mutate gives
        // this drawable its own state, so coloring it does not alter other drawables loaded from
        // the same resource; the pressed copy is cloned before any coloring, so it starts from the
        // plain shape.
        GradientDrawable drawableNormal = (GradientDrawable) AppCompatResources.getDrawable(context, config.getShapeRes()).mutate();
        GradientDrawable drawablePressed = (GradientDrawable) drawableNormal.getConstantState().newDrawable().mutate();

        // Normal state colors
        DrawableColorizer.colorize(config.getNormalColors(), context, drawableNormal);
        // Pressed state uses the normal colors if it has none of its own
        if(config.getPressedColors() == null){
            DrawableColorizer.colorize(config.getNormalColors(), context, drawablePressed);
        }else {
            DrawableColorizer.colorize(config.getPressedColors(), context, drawablePressed);
        }

        // Set corner radius either for normal state and pressed state as well
        if(config.getCornerRadius() != null) {
            drawableNormal.setCornerRadius(config.getCornerRadius().toPixels(context));
            drawablePressed.setCornerRadius(config.getCornerRadius().toPixels(context));
        }

        // A StateListDrawable uses the first state set that matches, and WILD_CARD matches every
        // state, so the pressed entry must be added first or it would never be shown.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        stateListDrawable.addState(StateSet.WILD_CARD, drawableNormal);

        return stateListDrawable;
    }
}
