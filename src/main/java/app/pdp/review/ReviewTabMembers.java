/*
 * Static setters that inject a ContextConfigController, CountryStore and FeatureFlags into a
 * ReviewTabFragment by direct field assignment. The setter names differ from the fields they fill.
 */
package app.pdp.review;

import app.core.CountryStore;
import app.core.FeatureFlags;

import app.config.ContextConfigController;

public final class ReviewTabMembers {
    public static void setTracker(ReviewTabFragment instance,
        ContextConfigController tracker) {
        instance.contextConfigController = tracker;
    }

    public static void setConfigProvider(ReviewTabFragment instance,
        CountryStore configProvider) {
        instance.countryUtil = configProvider;
    }

    public static void setFeatureFlags(ReviewTabFragment instance,
        FeatureFlags featureFlags) {
        instance.remoteConfig = featureFlags;
    }
}
