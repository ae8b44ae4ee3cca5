/*
 * A Dagger factory that builds a new RatePromptController on every get call. The preferences,
 * context config controller and country store are taken from their providers at that moment rather
 * than when the factory is created.
 */
package app.ui;

import android.content.SharedPreferences;

import app.config.ContextConfigController;

import app.core.CountryStore;

import dagger.internal.Factory;

public final class RatePromptFactory implements Factory<RatePromptController> {

    private final javax.inject.Provider<SharedPreferences> preferencesProvider;
    private final javax.inject.Provider<ContextConfigController> configProviderSource;
    private final javax.inject.Provider<CountryStore> appInfoProvider;

    public RatePromptFactory(javax.inject.Provider<SharedPreferences> preferencesProvider,
                             javax.inject.Provider<ContextConfigController> configProviderSource,
                             javax.inject.Provider<CountryStore> appInfoProvider) {
        this.preferencesProvider = preferencesProvider;
        this.configProviderSource = configProviderSource;
        this.appInfoProvider = appInfoProvider;
    }

    /**
     * A static creation point that does the same as calling the constructor.
     */
    public static RatePromptFactory create(javax.inject.Provider<SharedPreferences> preferencesProvider,
                                           javax.inject.Provider<ContextConfigController> configProviderSource,
                                           javax.inject.Provider<CountryStore> appInfoProvider) {
        return new RatePromptFactory(preferencesProvider, configProviderSource, appInfoProvider);
    }

    @Override
    public RatePromptController get() {
        // Nothing is cached, so each call gives a separate controller with its own shown flag.
        // These controllers share only what the provided preferences store under dont_ask_again.
        return new RatePromptController(preferencesProvider.get(), configProviderSource.get(), appInfoProvider.get());
    }
}
