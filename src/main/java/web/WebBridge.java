package web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import auth.session.SessionManager;

/**
 * The JavaScript interface of the shop's web pages (added as "android" and "belvevelApp"). The page
 * reports when it has loaded and when the user signed in or out on it; the host reacts through
 * Callbacks. JavaScript calls arrive on a background thread, so the callbacks are run on the UI
 * thread.
 */
public class WebBridge {
    private final Activity activity;
    private final Callbacks callbacks;
    private final SessionManager session;

    public WebBridge(Activity activity, Callbacks callbacks, SessionManager session) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.session = session;
    }

    /**
     * The page has loaded: the host ends its loading state and reloads if a sign-in is pending.
     */
    @JavascriptInterface
    public void loadComplete() {
        activity.runOnUiThread(() -> {
            callbacks.onLoadComplete();
            callbacks.reloadIfPendingLogin();
        });
    }

    @JavascriptInterface
    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    /**
     * The user signed in on the page: the services that need the session are loaded, and the page
     * is reloaded at the next chance.
     */
    @JavascriptInterface
    public void loginSuccess() {
        activity.runOnUiThread(() -> {
            callbacks.markPendingReload();
            callbacks.loadServices();
        });
    }

    /**
     * The user signed out on the page: the app's session ends as well.
     */
    @JavascriptInterface
    public void logout() {
        session.saveTokenResponse(null);
        activity.runOnUiThread(callbacks::markPendingReload);
    }

    public interface Callbacks {
        void onLoadComplete();

        void reloadIfPendingLogin();

        void markPendingReload();

        void loadServices();
    }
}
