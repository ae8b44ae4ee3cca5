/*
 * Dagger factory that builds a CountryStore from the provided context and SharedPreferences.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class CountryStoreFactory implements Factory<CountryStore> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public CountryStoreFactory(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public CountryStore get() {
    // Each call creates a new store whose constructor builds its own country list. A selection
    // cached in one instance is not shared with another; only the preferences are.
    return new CountryStore(contextProvider.get(), preferencesProvider.get());
  }

  public static CountryStoreFactory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new CountryStoreFactory(contextProvider, preferencesProvider);
  }
}
