/*
 * Three static setters each store one value into a given FilterFragment; sharing its package lets
 * them reach protected fields from outside the class.
 */
package app.filters.ui;

import app.config.ContextConfigController;
import app.core.CountryStore;
import search.SearchRepository;

/**
 * Writes the protected injected fields of FilterFragment from within its package.
 */
public final class FilterFragmentMembers {
    /**
     * Stores the value as given, null included, with no check.
     */
    public static void setResultManager(FilterFragment instance, SearchRepository resultManager) {
        instance.resultManager = resultManager;
    }

    public static void setContextConfigController(FilterFragment instance, ContextConfigController contextConfigController) {
        instance.contextConfigController = contextConfigController;
    }

    public static void setCountryUtil(FilterFragment instance, CountryStore countryUtil) {
        instance.countryUtil = countryUtil;
    }
}
