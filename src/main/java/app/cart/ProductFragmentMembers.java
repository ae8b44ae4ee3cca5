/*
 * Static setters that fill the dependency fields of a CartOverviewFragment by direct assignment,
 * one dependency per method. Method and parameter names do not match the fields they fill:
 * setStockLoader writes customerSettingsController and setCartService writes sessionController.
 * When adding or renaming a field, follow the assignment rather than the name. No setter checks
 * for null, and a second call simply replaces the earlier value.
 */
package app.cart;

import android.content.SharedPreferences;

import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.UserSettings;

import auth.session.SessionManager;

import app.config.ContextConfigController;

public final class ProductFragmentMembers {
    public static void setTracker(CartOverviewFragment instance,
        ContextConfigController tracker) {
        instance.contextConfigController = tracker;
    }

    public static void setConfigProvider(CartOverviewFragment instance,
        CountryStore configProvider) {
        instance.countryUtil = configProvider;
    }

    public static void setStockLoader(CartOverviewFragment instance,
        UserSettings stockLoader) {
        instance.customerSettingsController = stockLoader;
    }

    public static void setFeatureFlags(CartOverviewFragment instance,
        FeatureFlags featureFlags) {
        instance.remoteConfig = featureFlags;
    }

    public static void setCartService(CartOverviewFragment instance,
        SessionManager cartService) {
        instance.sessionController = cartService;
    }

    public static void setPreferences(CartOverviewFragment instance,
        SharedPreferences preferences) {
        instance.sharedPreferences = preferences;
    }
}
