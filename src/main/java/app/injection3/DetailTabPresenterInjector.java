/*
 * Static setters that write an injected ContextConfigController and CountryStore into a
 * BaseActivity's contextConfigController and countryUtil fields.
 */
package app.injection3;

import app.config.ContextConfigController;

import app.core.CountryStore;

public final class DetailTabPresenterInjector {
    public static void setProductsHandler(BaseActivity activity, ContextConfigController injectedValue) {
        activity.contextConfigController = injectedValue;
    }

    public static void setTracker(BaseActivity activity, CountryStore injectedValue) {
        activity.countryUtil = injectedValue;
    }
}
