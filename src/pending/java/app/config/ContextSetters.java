package app.config;

import app.core.UserSettings;
import app.core.CountryStore;
import app.config.ContextConfigController;
import search.SearchRepository;

/**
 * Each setter assigns one field of the fragment directly. The method name need not match the
 * field: setTracker stores the CountryStore.
 */
public final class ContextSetters {

    public static void setSessionConfig(AutoSuggestFragment consumer, ContextConfigController sessionConfig) {
        consumer.contextConfigController = sessionConfig;
    }

    public static void setTracker(AutoSuggestFragment consumer, CountryStore countryUtil) {
        consumer.countryUtil = countryUtil;
    }

    public static void setStore(AutoSuggestFragment consumer, UserSettings customerSettingsController) {
        consumer.customerSettingsController = customerSettingsController;
    }

    public static void setLogger(AutoSuggestFragment consumer, SearchRepository searchResultManager) {
        consumer.searchResultManager = searchResultManager;
    }
}
