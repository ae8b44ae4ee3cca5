package app.icons;

import android.content.Context;
import android.graphics.Typeface;

/**
 * You need to implement this to load your typeface.
 */
public interface TypefaceLoader {
    /**
     * Implementations build the Typeface from the given Context.
     */
    Typeface loadTypeface(Context context);
}
