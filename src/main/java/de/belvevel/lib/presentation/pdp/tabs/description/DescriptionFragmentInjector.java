package de.belvevel.lib.presentation.pdp.tabs.description;

import app.config.ContextConfigController;

/**
 * Fills the fragment's protected config field from the same package, in place of a setter.
 */
public final class DescriptionFragmentInjector {
    public static void setContextProvider(DescriptionFragment fragment, ContextConfigController contextProvider) {
        fragment.contextConfigProvider = contextProvider;
    }
}
