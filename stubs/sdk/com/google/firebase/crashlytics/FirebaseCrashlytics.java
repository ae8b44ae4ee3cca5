// Stand-in for Firebase Crashlytics (its reports go to Google's servers, which can't be reached here): breadcrumbs go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** A breadcrumb that a crash report would carry. */
    public void log(String message) {
        Log.d(TAG, message);
    }
}
