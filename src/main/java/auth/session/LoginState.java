/*
 * Remembers in the given preferences whether a login has ever happened, as one boolean flag that
 * reads false until it is set.
 */
package auth.session;

import android.content.SharedPreferences;

public class LoginState {

  public static boolean isLoggedInOnce(SharedPreferences preferences) {
    return preferences.getBoolean("WAS_LOGGED_IN_ONCE", false);
  }

  public static void markLoggedInOnce(SharedPreferences preferences) {
    preferences.edit().putBoolean("WAS_LOGGED_IN_ONCE", true).apply();
  }
}
