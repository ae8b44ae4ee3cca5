/*
 * Dagger factory that creates a UserSettings from a context, a ContextConfigController and a
 * CountryStore, each taken from its provider when get is called.
 */
package app.core;

import android.content.Context;

import javax.inject.Provider;

import app.config.ContextConfigController;
import dagger.internal.Factory;

public final class UserSettingsFactory implements Factory<UserSettings> {
  private final Provider<Context> contextProvider;

  private final Provider<ContextConfigController> configProvider;

  private final Provider<CountryStore> countryStoreProvider;

  public UserSettingsFactory(Provider<Context> contextProvider,
      Provider<ContextConfigController> configProvider,
      Provider<CountryStore> countryStoreProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.countryStoreProvider = countryStoreProvider;
  }

  @Override
  public UserSettings get() {
    // Each call builds a new UserSettings with an empty cache and a client for the country current
    // at that moment, so settings must be loaded again on the new instance.
    return new UserSettings(contextProvider.get(), configProvider.get(), countryStoreProvider.get());
  }

  public static UserSettingsFactory create(Provider<Context> contextProvider,
      Provider<ContextConfigController> configProvider,
      Provider<CountryStore> countryStoreProvider) {
    return new UserSettingsFactory(contextProvider, configProvider, countryStoreProvider);
  }
}
