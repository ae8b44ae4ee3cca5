package badge;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;

import de.bitiba.R;

/**
 * The toolbar's drawer icon (the hamburger / back arrow) with a small dot in its top end corner
 * while a badge is to be shown, e.g. while a menu item has news the user has not opened yet.
 */
public class BadgeState extends DrawerArrowDrawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean badgeVisible;

    public BadgeState(Activity activity) {
        super(activity);
        badgePaint.setColor(ContextCompat.getColor(activity, R.color.menu_badge));
        badgePaint.setStyle(Paint.Style.FILL);
    }

    public void setBadgeVisible(boolean visible) {
        if (badgeVisible != visible) {
            badgeVisible = visible;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (badgeVisible) {
            Rect bounds = getBounds();
            float radius = Math.max(bounds.width(), bounds.height()) / 8f;
            canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint);
        }
    }
}
