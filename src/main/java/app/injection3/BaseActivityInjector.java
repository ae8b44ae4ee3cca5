/*
 * Static setters that each assign one injected value straight into a protected field of a
 * BaseDialogActivity, without checks. setContextStore fills contextStore with a UserSettings, and
 * setUserSettings fills userSettings with a FeatureFlags.
 */
package app.injection3;

import android.content.SharedPreferences;

import auth.session.SessionManager;

import app.core.FeatureFlags;
import app.core.UserSettings;

public final class BaseActivityInjector {
    public static void setContextStore(BaseDialogActivity activity, UserSettings injectedValue) {
        activity.contextStore = injectedValue;
    }

    public static void setUserSettings(BaseDialogActivity activity, FeatureFlags injectedValue) {
        activity.userSettings = injectedValue;
    }

    public static void setSession(BaseDialogActivity activity, SessionManager injectedValue) {
        activity.session = injectedValue;
    }

    public static void setPreferences(BaseDialogActivity activity, SharedPreferences injectedValue) {
        activity.preferences = injectedValue;
    }
}
