/*
 * Static setters that write each of ProductDetailFragment's six protected dependency fields. They
 * can do so because they sit in the same package, and none of them checks for null.
 */
package app.product;

import android.content.SharedPreferences;

import app.core.FeatureFlags;
import app.core.CountryStore;
import app.core.UserSettings;
import auth.session.SessionManager;
import app.config.ContextConfigController;

public final class ProductDetailInjector {
    /**
     * appConfig must be set before ensurePresenter or any handler that reads the context config
     * runs, or those calls fail when they dereference it.
     */
    public static void setAppConfig(ProductDetailFragment target, ContextConfigController value) {
        target.appConfig = value;
    }

    public static void setServiceLocator(ProductDetailFragment target, CountryStore value) {
        target.serviceLocator = value;
    }

    public static void setServices(ProductDetailFragment target, UserSettings value) {
        target.services = value;
    }

    public static void setDataProvider(ProductDetailFragment target, FeatureFlags value) {
        target.dataProvider = value;
    }

    public static void setUserSession(ProductDetailFragment target, SessionManager value) {
        target.userSession = value;
    }

    public static void setPreferences(ProductDetailFragment target, SharedPreferences value) {
        target.preferences = value;
    }
}
