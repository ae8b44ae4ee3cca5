// Stand-in for the Lokalise Android SDK (not served): the app's own string resources are its translations.
package com.lokalise.sdk;

import android.content.Context;

public final class Lokalise {
    private Lokalise() {
    }

    public static void init(Context context, String sdkToken, String projectId) {
    }

    /** No over-the-air bundle can be fetched here: the bundled strings stay in use. */
    public static void updateTranslations() {
    }
}
