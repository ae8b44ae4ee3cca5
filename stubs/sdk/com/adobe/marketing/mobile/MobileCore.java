// Stand-in for the Adobe Experience Platform Mobile SDK 1.x (not served): keeps what the app hands it in memory.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileCore {
    /** A tracked action or state with its context data, in the order the app sent them. */
    public static final class Hit {
        public final String name;
        public final Map<String, String> data;

        Hit(String name, Map<String, String> data) {
            this.name = name;
            this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
        }
    }

    private static final List<Hit> actions = Collections.synchronizedList(new ArrayList<>());
    private static final List<Hit> states = Collections.synchronizedList(new ArrayList<>());
    private static Application application;
    private static String appId;
    private static MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.UNKNOWN;
    private static boolean lifecycleRunning;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The callback runs with null at once, on the calling thread; the SDK calls it later, once its
     * startup is done.
     */
    public static void start(AdobeCallback<?> completionCallback) {
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
    }

    public static MobilePrivacyStatus getPrivacyStatus() {
        return privacyStatus;
    }

    /**
     * The SDK sends the hit to Adobe Analytics, but this only records it for trackedActions. An
     * opted-out status drops it here.
     */
    public static void trackAction(String action, Map<String, String> contextData) {
        if (privacyStatus != MobilePrivacyStatus.OPT_OUT) {
            actions.add(new Hit(action, contextData));
        }
    }

    public static void trackState(String state, Map<String, String> contextData) {
        if (privacyStatus != MobilePrivacyStatus.OPT_OUT) {
            states.add(new Hit(state, contextData));
        }
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
    }

    /** The actions tracked so far (a copy). */
    public static List<Hit> trackedActions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    /** The states tracked so far (a copy). */
    public static List<Hit> trackedStates() {
        synchronized (states) {
            return new ArrayList<>(states);
        }
    }
}
