/*
 * Static setters, one for each injectable DetailFragment field, that write those protected fields
 * from the same package for the injection wiring.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail;

import android.content.SharedPreferences;

import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.UserSettings;

import auth.session.SessionManager;

import app.config.ContextConfigController;

public final class DetailFragmentInjector {
    public static void setContextProvider(DetailFragment fragment, ContextConfigController contextProvider) {
        fragment.contextProvider = contextProvider;
    }

    /**
     * Each setter writes the field it names. The stored types, such as a CountryStore in
     * cartService, are the ones DetailFragment declares.
     */
    public static void setCartService(DetailFragment fragment, CountryStore cartService) {
        fragment.cartService = cartService;
    }

    public static void setUserSession(DetailFragment fragment, UserSettings session) {
        fragment.userSession = session;
    }

    public static void setProductRepository(DetailFragment fragment, FeatureFlags productRepository) {
        fragment.productRepository = productRepository;
    }

    public static void setTrackingSettings(DetailFragment fragment, SessionManager trackingSettings) {
        fragment.trackingSettings = trackingSettings;
    }

    public static void setPreferences(DetailFragment fragment, SharedPreferences preferences) {
        fragment.preferences = preferences;
    }

}
