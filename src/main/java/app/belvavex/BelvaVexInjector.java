/*
 * Sets the fragment's configProvider field directly, which loadBelvaVex later reads for the base
 * URL.
 */
package app.belvavex;

import app.config.ContextConfigController;

public final class BelvaVexInjector {
    public static void injectConfigProvider(BelvaVexFragment instance, ContextConfigController contextConfigController) {
        instance.configProvider = contextConfigController;
    }
}
