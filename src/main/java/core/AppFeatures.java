package core;

import app.core.FeatureFlags2;

/**
 * Features that come with the brand of this build rather than with a remote switch.
 */
public final class AppFeatures {

    private AppFeatures() {
    }

    /**
     * The bonus program (bonus points in the side menu and on the home page) belongs to the
     * primary brand's shops.
     */
    public static boolean isBonusProgramEnabled() {
        return FeatureFlags2.isPrimaryBrand();
    }
}
