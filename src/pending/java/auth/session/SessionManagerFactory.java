package auth.session;

import android.content.SharedPreferences;

import app.core.CountryStore;
import app.config.ContextConfigController;
import inject.InstanceFactory;
import provide.ValueProvider;

/**
 * Every get() builds a new SessionManager, so each instance captures its own environment
 * generation at creation.
 */
public final class SessionManagerFactory implements InstanceFactory<SessionManager> {

  private final ValueProvider<CountryStore> environmentProvider;
  private final ValueProvider<SharedPreferences> preferencesProvider;
  private final ValueProvider<ContextConfigController> configProvider;

  public SessionManagerFactory(ValueProvider<CountryStore> environmentProvider,
      ValueProvider<SharedPreferences> preferencesProvider, ValueProvider<ContextConfigController> configProvider) {
    this.environmentProvider = environmentProvider;
    this.preferencesProvider = preferencesProvider;
    this.configProvider = configProvider;
  }

  public static SessionManagerFactory create(ValueProvider<CountryStore> environmentProvider,
      ValueProvider<SharedPreferences> preferencesProvider, ValueProvider<ContextConfigController> configProvider) {
    return new SessionManagerFactory(environmentProvider, preferencesProvider, configProvider);
  }

  @Override
  public SessionManager get() {
    // Dependencies are set after construction, so SessionManager's constructor and field
    // initializers must not use them.
    SessionManager instance = new SessionManager();
    SessionManagerInjector.injectEnvironment(instance, environmentProvider.get());
    SessionManagerInjector.injectPreferences(instance, preferencesProvider.get());
    SessionManagerInjector.injectConfig(instance, configProvider.get());
    return instance;
  }
}
