/*
 * Decides when to show the app-rating dialog and records the user's answer. checkAndShow shows the
 * dialog only while the "dont_ask_again" preference is false and this instance has no dialog
 * marked as shown. showDelayed runs that same check later on the main looper. withActivity must be
 * called before either, because the dialog, toast, tracking and feedback all use the stored
 * activity. A rating or a "no thanks" stores dont_ask_again, and submitted feedback goes to the
 * configured feedback service.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.adobe.marketing.mobile.MobileCore;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.ServicesObject;

import java.util.Locale;

import api.FeedbackClient;

import app.core.AnalyticsTracker;
import app.core.CountryStore;
import app.core.PageTracker;

import app.config.ContextConfigController;

import retrofit2.Response;

import retrofit2.Call;
import retrofit2.Callback;

import com.codemybrainsout.ratingdialog.RatingDialog;

import okhttp3.ResponseBody;

public class RatePromptController {

    private SharedPreferences preferences;
    private RatingDialog ratingDialog;
    private Activity activity;
    /**
     * Set when the dialog is built and cleared only after a rating. "Maybe later" and "no thanks"
     * leave it true, so later checks on this instance show nothing.
     */
    private boolean shown = false;
    private final ContextConfigController configProvider;
    private final CountryStore appInfo;

    public RatePromptController(SharedPreferences preferences, ContextConfigController configProvider,
                                CountryStore appInfo) {
        this.preferences = preferences;
        this.configProvider = configProvider;
        this.appInfo = appInfo;
    }

    private void checkAgain() {
        checkAndShow();
    }

    private void onRatingSubmitted(float rating, boolean fromUser) {
        AnalyticsTracker.logRating(rating);
        setDontAskAgain(true);
        shown = false;
        // The cast truncates the float, so a rating of 4.5 is tracked as 4_stars.
        MobileCore.trackAction(String.format("app.rate_the_app.click: %d_stars", (int) rating), null);
        // Only a full five-star rating triggers the toast.
        if (rating >= 5) {
            Toast.makeText(activity, R.string.app_rate_toast_please_rate, Toast.LENGTH_LONG).show();
        }
    }

    private void sendFeedback(String feedback) {
        ContextConfig flavor = configProvider.getContextConfig();
        ServicesObject servicesObject = flavor.getServices();
        // A new client is built for each submission from the current context config's feedback
        // service.
        FeedbackClient feedbackClient = new FeedbackClient(servicesObject.getFeedbackService());
        Call<ResponseBody> apiCall = feedbackClient.submitFeedback(feedback,
                "14.4.0", Build.MODEL, activity.getPackageName(),
                appInfo.getCurrentCountry().getCode(), Locale.getDefault().getDisplayName());

        // The call runs asynchronously, and neither its response nor a failure is acted on.
        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {

            }
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }
        });
    }

    private void showRateDialog() {
        shown = true;
        RatingDialogBuilder.RatingListener listener = new RatingDialogBuilder.RatingListener() {
            @Override
            public void onRated() {
            }

            @Override
            public void onMaybeLater() {
                MobileCore.trackAction("app.rate_the_app.click: maybe_later", null);
            }

            @Override
            public void onNoThanks() {
                MobileCore.trackAction("app.rate_the_app.click: no_thanks", null);
                setDontAskAgain(true);
            }
        };
        // The positive button carries the "not now" text and the negative button "no thanks".
        // RatingDialogBuilder maps the negative button to onNoThanks and a plain dismissal to
        // onMaybeLater.
        ratingDialog = new RatingDialogBuilder(activity, listener)
                .session(2)
                .threshold(5.0f)
                .titleTextColor(android.R.color.black)
                .title(activity.getString(R.string.app_rate_ratingbar_title))
                .positiveButtonText(activity.getString(R.string.app_rate_ratingbar_not_now_button))
                .negativeButtonText(activity.getString(R.string.app_rate_ratingbar_no_thanks_button))
                .negativeButtonTextColor(R.color.app_black_medium)
                .formTitle(activity.getString(R.string.app_rate_ratingbar_submit_feedback_title))
                .formHint(activity.getString(R.string.app_rate_ratingbar_submit_feedback_hint))
                .formSubmitText(activity.getString(R.string.app_rate_ratingbar_submit_feedback_button))
                .formCancelText(activity.getString(R.string.app_rate_ratingbar_submit_feedback_cancel_button))
                .onRatingChanged((rating, fromUser) -> onRatingSubmitted(rating, fromUser))
                .onRatingBarFormSumbit(feedback -> sendFeedback(feedback))
                .build();
        // A finishing activity skips the show, but shown stays true.
        if (!activity.isFinishing()) {
            ratingDialog.show();
        }
    }

    protected boolean isDontAskAgain() {
        // Defaults to false, so the prompt is allowed until a rating or a "no thanks" stores true.
        return preferences.getBoolean("dont_ask_again", false);
    }

    /**
     * Returns this so the call can be chained with checkAndShow or showDelayed.
     */
    public RatePromptController withActivity(Activity context) {
        this.activity = context;
        return this;
    }

    protected void setDontAskAgain(boolean dontAskAgain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("dont_ask_again", dontAskAgain);
        // apply updates the in-memory value at once and writes to disk later, so an immediate
        // isDontAskAgain already sees the new value.
        editor.apply();
    }

    public void checkAndShow() {
        if (!isDontAskAgain() && !shown) {
            showRateDialog();
            // The tracking runs even when a finishing activity kept the dialog hidden.
            MobileCore.trackAction("app.rate_the_app", PageTracker.getOrientationContextData(activity));
        }
    }

    public void showDelayed(long millis) {
        // Needs withActivity first. The preference and the shown flag are read when the delay
        // ends, not when this is called.
        new Handler(activity.getMainLooper()).postDelayed(
                () -> checkAgain(), millis);
    }
}
