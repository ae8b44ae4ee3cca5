/*
 * Sets up process-wide services when the Android application starts: multidex, the injection
 * component, cookie handling for WebView and java.net connections, analytics through Firebase and
 * the Adobe Mobile SDK, notification channels and Lokalise translations. Feature flags load on a
 * separate thread, so onCreate does not wait for them. The Adobe steps run in a fixed order: the
 * application is handed to MobileCore, extensions are registered, then the core is started and its
 * callback sets the app ID.
 */
package de.belvevel.lib;

import android.content.Context;
import android.webkit.CookieManager;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Assurance;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.UserProfile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lokalise.sdk.Lokalise;

import java.net.CookieHandler;
import java.net.CookiePolicy;

import app.core.AnalyticsTracker;
import app.core.FeatureFlags2;
import app.core.NotificationHelper;
import dagger.android.AndroidInjector;
import app.injection.AppComponent;
import app.injection.AppComponentImpl;
import app.injection4.DaggerApplication;
import app.media.UrlUtil;
import auth.session.WebCookieManager;

import androidx.multidex.MultiDex;

public class BelvevelApp extends DaggerApplication {

    /**
     * MultiDex.install needs the base context that super.attachBaseContext has just attached, so
     * the two calls cannot swap.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // For multidex support
        MultiDex.install(this);
    }

    /**
     * Builds the component with this application bound into it, injects this instance's own
     * fields, and returns the same component as the injector.
     */
    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        AppComponent appComponent = AppComponentImpl.builder()
                .application(this)
                .build();
        appComponent.inject(this);
        return appComponent;
    }

    private void initLokalise() {
        // Initialise Lokalise
        Lokalise.init(this, "YOUR_LOKALISE_SDK_TOKEN", "YOUR_LOKALISE_PROJECT_ID");

        // Update Lokalise translations
        Lokalise.updateTranslations();
    }

    private void initBackground() {
        FeatureFlags2.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // WebView cookies are accepted, and a WebCookieManager that accepts all cookies becomes
        // the JVM-wide default CookieHandler for java.net requests.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieHandler.setDefault(new WebCookieManager(CookiePolicy.ACCEPT_ALL));
        UrlUtil.Companion.initEnvironment(getBaseContext());

        AnalyticsTracker.init(this);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Run initBackground() on a background thread
        new Thread(this::initBackground).start();

        MobileCore.setApplication(this);
        // A failed registration throws InvalidInitException; the stack trace is printed and the
        // rest of this block is skipped, while startup goes on with notification channels and
        // Lokalise.
        try {
            Analytics.registerExtension();
            UserProfile.registerExtension();
            Target.registerExtension();
            Identity.registerExtension();
            Lifecycle.registerExtension();
            Signal.registerExtension();
            MobileCore.start(BelvevelApp::trackLaunchEvent);
            Assurance.registerExtension();
        } catch (InvalidInitException e) {
            e.printStackTrace();
        }

        new NotificationHelper(this).createChannels();
        initLokalise();
    }

    /**
     * Runs as the MobileCore.start callback; the data it receives is ignored.
     */
    private static void trackLaunchEvent(Object data) {
        MobileCore.configureWithAppID("YOUR_ADOBE_LAUNCH_APP_ID");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
