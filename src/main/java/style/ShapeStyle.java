package style;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * How a shape drawable looks in a two-state selector: the shape resource, its colours when
 * normal and when pressed (null: as normal), and an optional corner radius.
 */
public class ShapeStyle {

    private final int shapeRes;
    private final Colors normalColors;
    private final Colors pressedColors;
    private final Dimension cornerRadius;

    public ShapeStyle(@DrawableRes int shapeRes, Colors normalColors, Colors pressedColors,
                      Dimension cornerRadius) {
        this.shapeRes = shapeRes;
        this.normalColors = normalColors;
        this.pressedColors = pressedColors;
        this.cornerRadius = cornerRadius;
    }

    public int getShapeRes() {
        return shapeRes;
    }

    public Colors getNormalColors() {
        return normalColors;
    }

    public Colors getPressedColors() {
        return pressedColors;
    }

    public Dimension getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Fill colour and, when strokeWidthDp is above 0, an outline (colour resources).
     */
    public static class Colors {
        private final int fillColorRes;
        private final int strokeColorRes;
        private final float strokeWidthDp;

        public Colors(@ColorRes int fillColorRes, @ColorRes int strokeColorRes, float strokeWidthDp) {
            this.fillColorRes = fillColorRes;
            this.strokeColorRes = strokeColorRes;
            this.strokeWidthDp = strokeWidthDp;
        }

        public int getFillColorRes() {
            return fillColorRes;
        }

        public int getStrokeColorRes() {
            return strokeColorRes;
        }

        public float getStrokeWidthDp() {
            return strokeWidthDp;
        }
    }

    /**
     * A length in dp.
     */
    public static class Dimension {
        private final float dp;

        public Dimension(float dp) {
            this.dp = dp;
        }

        public float toPixels(Context context) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }
    }
}
