package app.ui;

import android.content.SharedPreferences;

import app.config.ContextConfigController;

import app.core.CountryStore;

import sb.c_2;

/**
 * Each get() builds a new RatePromptController, so callers do not share shown or activity state.
 */
public final class RatePromptFactory implements c_2<RatePromptController> {

    private final eg.a_2<SharedPreferences> preferencesProvider;
    private final eg.a_2<ContextConfigController> configProviderSource;
    private final eg.a_2<CountryStore> appInfoProvider;

    public RatePromptFactory(eg.a_2<SharedPreferences> preferencesProvider,
                             eg.a_2<ContextConfigController> configProviderSource,
                             eg.a_2<CountryStore> appInfoProvider) {
        this.preferencesProvider = preferencesProvider;
        this.configProviderSource = configProviderSource;
        this.appInfoProvider = appInfoProvider;
    }

    /**
     * Static creator that works the same as the constructor.
     */
    public static RatePromptFactory create(eg.a_2<SharedPreferences> preferencesProvider,
                                           eg.a_2<ContextConfigController> configProviderSource,
                                           eg.a_2<CountryStore> appInfoProvider) {
        return new RatePromptFactory(preferencesProvider, configProviderSource, appInfoProvider);
    }

    @Override
    public RatePromptController get() {
        // The providers are asked for their values here, not when the factory is constructed.
        return new RatePromptController(preferencesProvider.get(), configProviderSource.get(), appInfoProvider.get());
    }
}
