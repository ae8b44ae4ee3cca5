/*
 * Sets SessionManager's package-private dependency fields directly, one static method per field,
 * with no null checks, so whatever is passed here is what the manager later dereferences.
 */
package auth.session;

import android.content.SharedPreferences;

import app.core.CountryStore;
import app.config.ContextConfigController;

public final class SessionManagerInjector {

  public static void injectEnvironment(SessionManager instance, CountryStore sessionManagerEnvironment) {
    instance.environment = sessionManagerEnvironment;
  }

  public static void injectPreferences(SessionManager sessionManager, SharedPreferences preferences) {
    sessionManager.preferences = preferences;
  }

  public static void injectConfig(SessionManager sessionManager, ContextConfigController appConfigController) {
    sessionManager.appConfig = appConfigController;
  }
}
