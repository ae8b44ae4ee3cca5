/*
 * Base activity whose onCreate runs injection and then sets up progress dialogs, URL handling, web
 * cookies and the user session from the context configuration and current country, while onResume
 * refreshes bonus points for that country. showDialog keeps one retry dialog in a shared field:
 * its positive button calls retry() and its negative button can finish the activity. onInterrupted
 * sets the paused flag, and onRestored reads it before calling dismissDialog.
 */
package app.injection3;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.bitiba.R;

import de.belvevel.lib.ui.util.AlertDialogs;

import app.base.AppActivity;

import app.core.AnalyticsTracker;
import app.core.BonusPointsManager;
import app.core.FeatureFlags;
import app.core.ProgressDialogs;
import app.core.UserSettings;

import app.media.UrlUtil;
import app.media.WebUtil;

import app.ui.Callback;

import auth.session.SessionManager;

import account.UserSession;

public abstract class BaseDialogActivity extends AppActivity implements Callback {

    protected static final String TAG = "le.n";
    protected FeatureFlags userSettings;
    protected UserSettings contextStore;
    protected SharedPreferences preferences;
    protected SessionManager session;

    private AlertDialog dialog;

    public void showDialog(final int titleResource, final int messageResource, final boolean finishOnNegative) {
        // Nothing is shown and the stored dialog is left unchanged while the activity is finishing
        // or destroyed, because a dialog window cannot be attached to it then.
        if (!isFinishing() && !isDestroyed()) {
            dialog = AlertDialogs.showRetryDialog(this, titleResource, messageResource, new AlertDialogs.DialogCallback() {

                @Override
                public void onPositive() {
                    retry();
                }

                @Override
                public void onNegative() {
                    // showServerError passes true here, so declining its dialog closes the
                    // activity.
                    if (finishOnNegative) {
                        finish();
                    }
                }
            });
            dialog.show();
        }
    }

    public void showServerError(String message) {
        showDialog(R.string.dialog_server_error_headline, R.string.dialog_server_error_text, true);
        AnalyticsTracker.logAlertShown(AlertDialogs.ErrorType.SERVER_ERROR, message, true);
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection must come first: every step below reads contextConfigController or
        // countryUtil, which are only filled by it.
        app.injection4.AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        ProgressDialogs.init(this, contextConfigController.getContextConfig());

        UrlUtil.Companion.configure(this, contextConfigController.getContextConfig());

        WebUtil.INSTANCE.setWebCookies(countryUtil.getCurrentCountry().getCode());

        UserSession.getInstance().init(session, contextConfigController.getContextConfig(), countryUtil);
    }



    @Override
    protected void onResume() {
        super.onResume();
        BonusPointsManager.Companion.fetchBonusPoints(this.countryUtil.getCurrentCountry().getId());
    }

    @Override
    public void onRestored() {
        if (paused) {
            dismissDialog();
        }
    }

    @Override
    protected void onInterrupted() {
        paused = true;
    }

    public void dismissDialog() {
        // dialog stays null until showDialog has shown one.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }


}
