/*
 * Static setter that stores a CountryStore in a LanguageDialog's countryUtil field.
 */
package app.injection3;

import app.core.CountryStore;

public final class LanguageDialogInjector {
    public static void setTracker(LanguageDialog activity, CountryStore injectedValue) {
        activity.countryUtil = injectedValue;
    }
}
