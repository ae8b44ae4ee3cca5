// Stand-in for the Lokalise Android SDK (not served): with no downloaded translations the context is used as it is.
package com.lokalise.sdk;

import android.content.Context;

public final class LokaliseContextWrapper {
    private LokaliseContextWrapper() {
    }

    public static Context wrap(Context base) {
        return base;
    }
}
