/*
 * Static setter that stores a CountryStore in an AustrianShopDialog's countryUtil field.
 */
package app.injection3;

import app.core.CountryStore;

public final class ProductInjector {
    public static void setArticleTracker(AustrianShopDialog activity, CountryStore injectedValue) {
        activity.countryUtil = injectedValue;
    }
}
