package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.UUID;

import app.ui.ShareHelper;

/**
 * App-level facts that need no remote config: which brand this build is (and what the brand
 * offers), screen unit conversions, the platform name and the visitor id used by tracking and
 * recommendations.
 */
public class FeatureFlags2 {

    /**
     * This build is the primary brand: its full shop list and the account features (pet profile,
     * refer a friend).
     */
    private static final boolean PRIMARY_BRAND = true;

    private static final String PREFERENCES = FeatureFlags2.class.getSimpleName();
    private static final String KEY_VISITOR_ID = "visitor_id";

    private static Context appContext;

    private final Context context;

    public FeatureFlags2(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context and creates the visitor id if there is none yet.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getCustomerId(appContext);
    }

    public static boolean isPrimaryBrand() {
        return PRIMARY_BRAND;
    }

    public static boolean isSecondaryBrand() {
        return !PRIMARY_BRAND;
    }

    /**
     * Whether this brand offers the features that need a customer account beyond shopping (pet
     * profile, refer a friend); the remote flags decide on top.
     */
    public static boolean isEnabled() {
        return isPrimaryBrand();
    }

    /**
     * Home layout of the secondary brand: stamp card and twin teaser.
     */
    public static boolean isLayoutVariantOneEnabled() {
        return isSecondaryBrand();
    }

    /**
     * Home layout of the primary brand: special offers, bonus points, magazine, refer a friend.
     */
    public static boolean isLayoutVariantTwoEnabled() {
        return isPrimaryBrand();
    }

    /**
     * The secondary brand shows the privacy link in its highlight colour.
     */
    public static boolean isPrivacyHighlighted() {
        return isSecondaryBrand();
    }

    public static String getPlatformName() {
        return "Android";
    }

    /**
     * A random id made once per installation and kept in private preferences; tracking events and
     * recommendations send it as the visitor's id. Null without any context.
     */
    public static synchronized String getCustomerId(Context context) {
        Context source = context != null ? context : appContext;
        if (source == null) {
            return null;
        }
        SharedPreferences preferences = source.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String visitorId = preferences.getString(KEY_VISITOR_ID, null);
        if (visitorId == null) {
            visitorId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_VISITOR_ID, visitorId).apply();
        }
        return visitorId;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * The image width to ask for an image that spans a view of this many pixels: the width itself,
     * at least 1.
     */
    public static int imageSizeFor(int widthPixels) {
        return Math.max(widthPixels, 1);
    }

    /**
     * Dynamic links are made by a server call, so they are used only while the device is online;
     * offline the plain link is shared.
     */
    public boolean isDynamicLinkEnabled() {
        return ShareHelper.isNetworkAvailable(context);
    }
}
