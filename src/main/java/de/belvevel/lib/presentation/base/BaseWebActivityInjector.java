/*
 * Static setters that write the four dependencies straight into BaseWebActivity's protected
 * fields, which works because both classes share a package. onCreate reads userSession and
 * preferences, so these fields must be set by the time it runs.
 */
package de.belvevel.lib.presentation.base;

import android.content.SharedPreferences;

import app.core.FeatureFlags;
import auth.session.SessionManager;
import app.ui.RatePromptController;

public final class BaseWebActivityInjector {
    public static void setAppFinishTracker(BaseWebActivity activity, RatePromptController helperClass) {
        activity.appFinishTracker = helperClass;
    }

    public static void setAppStateHelper(BaseWebActivity activity, FeatureFlags helperClass) {
        activity.appStateHelper = helperClass;
    }

    public static void setUserSession(BaseWebActivity activity, SessionManager helperClass) {
        activity.userSession = helperClass;
    }

    public static void setPreferences(BaseWebActivity activity, SharedPreferences helperClass) {
        activity.preferences = helperClass;
    }
}
