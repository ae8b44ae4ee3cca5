/*
 * Static helpers that inject collaborators into a CalvazoAutoSuggestFragment by assigning its
 * fields directly, one field per method.
 */
package app.config;

import app.core.UserSettings;
import app.core.CountryStore;
import app.config.ContextConfigController;
import search.SearchRepository;

public final class ContextSetters {

    public static void setSessionConfig(CalvazoAutoSuggestFragment consumer, ContextConfigController sessionConfig) {
        consumer.contextConfigController = sessionConfig;
    }

    /**
     * Method names do not match what they assign: setTracker sets the country store, setStore the
     * user settings and setLogger the search repository.
     */
    public static void setTracker(CalvazoAutoSuggestFragment consumer, CountryStore countryUtil) {
        consumer.countryUtil = countryUtil;
    }

    public static void setStore(CalvazoAutoSuggestFragment consumer, UserSettings customerSettingsController) {
        consumer.customerSettingsController = customerSettingsController;
    }

    public static void setLogger(CalvazoAutoSuggestFragment consumer, SearchRepository searchResultManager) {
        consumer.calvazoSearchResultManager = searchResultManager;
    }
}
