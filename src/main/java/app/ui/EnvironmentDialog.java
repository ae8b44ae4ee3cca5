/*
 * Lets the user pick an API environment by clicking one of three views. onClick maps each view id
 * to an environment, and switchEnvironment applies it. A real change of environment first drops
 * the stored token response and clears the settings cache. Every selection then dismisses the
 * dialog, updates ApiConfig and the context config controller, reinitialises the settings service
 * and notifies the listener. getCustomUrl separately reads a stored custom URL from private
 * preferences named after this class.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import de.bitiba.R;

import app.imageurl.ApiConfig;

import app.config.ContextConfigController;

import auth.session.SessionManager;

import app.core.UserSettings;

public class EnvironmentDialog extends DialogFragment implements View.OnClickListener {

    public interface EnvironmentListener {
        public void onEnvironmentSelected(ApiConfig.Environment2 environment);
    }

    private final static String TAG = EnvironmentDialog.class.getSimpleName();

    private EnvironmentListener listener;
    private AlertDialog dialog;
    private UserSettings environmentStore;
    private SessionManager analyticsHelper;
    private ContextConfigController configProvider;

    @Override
    public void onClick(View view) {
        // Clicks on views with any other id are ignored.
        switch (view.getId()) {
            case R.id.env_production_id:
                switchEnvironment(ApiConfig.Environment2.PROD);
                break;
            case R.id.env_test_id:
                switchEnvironment(ApiConfig.Environment2.TEST);
                break;
            case R.id.env_dev_id:
                switchEnvironment(ApiConfig.Environment2.DEV);
                break;
        }
    }

    private void switchEnvironment(ApiConfig.Environment2 environment) {
        // Picking the current environment again keeps the token and cache, but every step after
        // this check still runs.
        if (ApiConfig.getEnvironment() != environment) {
            analyticsHelper.saveTokenResponse(null);
            environmentStore.clearCache();
        }


        dialog.dismiss();
        ApiConfig.setEnvironment(environment);
        configProvider.updateEnvironment(environment);

        environmentStore.reinitSettingsService();
        listener.onEnvironmentSelected(environment);
    }

    public static String getCustomUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (prefs != null) {
            // An empty string is returned when no custom URL has been stored.
            return prefs.getString("custom_url", "");
        } else {
            return "";
        }
    }
}
