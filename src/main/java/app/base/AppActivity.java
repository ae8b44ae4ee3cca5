package app.base;

import com.adobe.marketing.mobile.MobileCore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import account.UserSession;
import app.injection3.BaseActivity;

/**
 * A BaseActivity that follows whether it has been stopped and whether the shop country or the
 * login state changed while it was away, so that its content can be refreshed when it comes back.
 */
public abstract class AppActivity extends BaseActivity {

    /**
     * Set by onInterrupted once the screen has been stopped; onRestored runs on every start after
     * that.
     */
    protected boolean paused;

    /**
     * Code of the shop country the content was last refreshed for; null until refreshState runs.
     */
    private String stateCountryCode;

    /**
     * Whether the customer was logged in when the content was last refreshed.
     */
    private boolean stateLoggedIn;

    @Override
    protected void onStart() {
        super.onStart();
        if (paused) {
            onRestored();
        }
        handleStateRefresh();
        onPostStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onInterrupted();
    }

    /**
     * The screen has been stopped (another screen or app covers it).
     */
    protected void onInterrupted() {
        paused = true;
    }

    /**
     * The screen is started again after onInterrupted.
     */
    public void onRestored() {
        paused = false;
    }

    /**
     * Asks for the content to be loaded again, as after a failed load.
     */
    public void retry() {
        pendingRefresh = true;
        handleStateRefresh();
    }

    /**
     * Runs on every start and on retry: marks the content for a refresh when the shop country or the
     * login state is no longer the one it was refreshed for (e.g. after a login on another screen).
     * Subclasses refresh their content after calling this.
     */
    public void handleStateRefresh() {
        String countryCode = countryUtil.getCurrentCountry().getCode();
        if (stateCountryCode != null && (!stateCountryCode.equals(countryCode)
                || stateLoggedIn != UserSession.getInstance().isLoggedIn())) {
            pendingRefresh = true;
        }
    }

    /**
     * Records the current shop country and login state as the ones the content is shown for.
     */
    protected void refreshState() {
        stateCountryCode = countryUtil.getCurrentCountry().getCode();
        stateLoggedIn = UserSession.getInstance().isLoggedIn();
    }

    /**
     * Runs at the end of onStart, after handleStateRefresh.
     */
    protected void onPostStart() {
        FirebaseCrashlytics.getInstance().log("Started Activity: " + getClass().getSimpleName());
    }

    /**
     * Pauses the lifecycle tracking until the next resume starts it again.
     */
    protected void pauseTracking() {
        MobileCore.lifecyclePause();
    }
}
