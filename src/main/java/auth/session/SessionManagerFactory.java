/*
 * Creates SessionManager instances for Dagger. Each get() builds a new SessionManager, pulls one
 * value from each of the three providers and passes them to SessionManagerInjector to fill its
 * fields. The providers are queried on every call rather than at construction, so dependencies are
 * resolved per instance.
 */
package auth.session;

import android.content.SharedPreferences;

import app.core.CountryStore;
import app.config.ContextConfigController;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionManagerFactory implements Factory<SessionManager> {

  private final Provider<CountryStore> environmentProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<ContextConfigController> configProvider;

  public SessionManagerFactory(Provider<CountryStore> environmentProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<ContextConfigController> configProvider) {
    this.environmentProvider = environmentProvider;
    this.preferencesProvider = preferencesProvider;
    this.configProvider = configProvider;
  }

  public static SessionManagerFactory create(Provider<CountryStore> environmentProvider,
      Provider<SharedPreferences> preferencesProvider, Provider<ContextConfigController> configProvider) {
    return new SessionManagerFactory(environmentProvider, preferencesProvider, configProvider);
  }

  @Override
  public SessionManager get() {
    // Field injection follows a no-argument construction, and the manager's methods dereference
    // all three fields, so none of the inject calls may be skipped.
    SessionManager instance = new SessionManager();
    SessionManagerInjector.injectEnvironment(instance, environmentProvider.get());
    SessionManagerInjector.injectPreferences(instance, preferencesProvider.get());
    SessionManagerInjector.injectConfig(instance, configProvider.get());
    return instance;
  }
}
