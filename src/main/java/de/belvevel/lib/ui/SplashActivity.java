package de.belvevel.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import app.config.ContextConfigController;
import app.core.CountryStore;
import app.injection.InjectorActivity;
import app.ui.NotificationRouter;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.ui.util.AlertDialogs;
import de.bitiba.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's start screen. Without a chosen shop country it hands over to the domain picker first.
 * Otherwise it loads the context config of the country's shop and then opens the home screen (with
 * the page a notification points to, if it was started from one). Without any config, stored or
 * loaded, it offers to retry.
 */
public class SplashActivity extends InjectorActivity implements NotificationRouter.RouteListener {

    @Inject
    public ContextConfigController contextConfigController;

    @Inject
    public CountryStore countryUtil;

    private final NotificationRouter router = new NotificationRouter(this);

    /**
     * Starts the app anew, in a new task, as after a choice that changes how it starts (consent,
     * shop country).
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!countryUtil.hasStoredCountry()) {
            if (countryUtil.hasSingleCountry()) {
                countryUtil.setCurrentCountry(countryUtil.loadCountries().get(0));
            } else {
                // First start: the customer picks the shop, and the picker starts the app again.
                startActivity(new Intent(this, DomainPickerActivity.class));
                finish();
                return;
            }
        }
        loadContextConfig();
    }

    private void loadContextConfig() {
        contextConfigController.load(new Callback<ContextConfig>() {
            @Override
            public void onResponse(Call<ContextConfig> call, Response<ContextConfig> response) {
                onConfigLoaded();
            }

            @Override
            public void onFailure(Call<ContextConfig> call, Throwable t) {
                // A config stored from an earlier start is good enough to go on with.
                onConfigLoaded();
            }
        });
    }

    private void onConfigLoaded() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (contextConfigController.getContextConfig() != null) {
            router.dispatchReady();
        } else {
            AlertDialogs.showRetryDialog(this, R.string.dialog_server_error_headline,
                    R.string.dialog_server_error_text, new AlertDialogs.DialogCallback() {
                        @Override
                        public void onPositive() {
                            loadContextConfig();
                        }

                        @Override
                        public void onNegative() {
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onReady() {
        NotificationRouter.routeIntent(this, getIntent());
        finish();
    }
}
