// Stand-in for codemybrainsout's smart-app-rate RatingDialog 1.0.x (served only for the old support library, which doesn't link here): same behaviour, AndroidX dialog, layout from the app's res.
package com.codemybrainsout.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import de.bitiba.R;

public class RatingDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    private static final String PREFERENCES = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";

    private final Context context;
    private final Builder builder;
    private TextView tvTitle;
    private TextView tvFeedback;
    private EditText etFeedback;
    private RatingBar ratingBar;
    private LinearLayout ratingButtons;
    private LinearLayout feedbackButtons;
    private boolean thresholdPassed = true;

    public RatingDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        tvTitle = findViewById(R.id.dialog_rating_title);
        TextView tvNegative = findViewById(R.id.dialog_rating_button_negative);
        TextView tvPositive = findViewById(R.id.dialog_rating_button_positive);
        tvFeedback = findViewById(R.id.dialog_rating_feedback_title);
        TextView tvSubmit = findViewById(R.id.dialog_rating_button_feedback_submit);
        TextView tvCancel = findViewById(R.id.dialog_rating_button_feedback_cancel);
        ratingBar = findViewById(R.id.dialog_rating_rating_bar);
        etFeedback = findViewById(R.id.dialog_rating_feedback);
        ratingButtons = findViewById(R.id.dialog_rating_buttons);
        feedbackButtons = findViewById(R.id.dialog_rating_feedback_buttons);

        tvTitle.setText(builder.title);
        tvPositive.setText(builder.positiveText);
        tvNegative.setText(builder.negativeText);
        tvFeedback.setText(builder.formTitle);
        tvSubmit.setText(builder.submitText);
        tvCancel.setText(builder.cancelText);
        etFeedback.setHint(builder.feedbackFormHint);
        if (builder.titleTextColor != 0) {
            tvTitle.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        }
        if (builder.negativeTextColor != 0) {
            tvNegative.setTextColor(ContextCompat.getColor(context, builder.negativeTextColor));
        }

        ratingBar.setOnRatingBarChangeListener(this);
        tvPositive.setOnClickListener(this);
        tvNegative.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_rating_button_negative) {
            dismiss();
            showNever();
        } else if (view.getId() == R.id.dialog_rating_button_positive) {
            dismiss();
        } else if (view.getId() == R.id.dialog_rating_button_feedback_submit) {
            String feedback = etFeedback.getText().toString().trim();
            if (TextUtils.isEmpty(feedback)) {
                TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
                shake.setDuration(500);
                shake.setInterpolator(new CycleInterpolator(5));
                etFeedback.startAnimation(shake);
                return;
            }
            if (builder.ratingDialogFormListener != null) {
                builder.ratingDialogFormListener.onFormSubmitted(feedback);
            }
            dismiss();
            showNever();
        } else if (view.getId() == R.id.dialog_rating_button_feedback_cancel) {
            dismiss();
        }
    }

    /**
     * A rating at or above the threshold sends the user to the store page; a lower one opens the feedback form. Either
     * way the dialog is not shown again.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (ratingBar.getRating() >= builder.threshold) {
            thresholdPassed = true;
            // The store address is always built from the package name here. The library's builder
            // can also take another store URL and its own handlers for a passed or failed
            // threshold, and this stub has no setters for them.
            openPlaystore();
            dismiss();
        } else {
            thresholdPassed = false;
            openForm();
        }
        if (builder.ratingDialogListener != null) {
            builder.ratingDialogListener.onRatingSelected(ratingBar.getRating(), thresholdPassed);
        }
        showNever();
    }

    private void openForm() {
        tvFeedback.setVisibility(View.VISIBLE);
        etFeedback.setVisibility(View.VISIBLE);
        feedbackButtons.setVisibility(View.VISIBLE);
        ratingButtons.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
    }

    private void openPlaystore() {
        String url = "market://details?id=" + context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
    }

    /** Shown only in the session the builder names (counted per call of show); never after showNever. */
    @Override
    public void show() {
        if (checkIfSessionMatches(builder.session)) {
            super.show();
        }
    }

    private boolean checkIfSessionMatches(int session) {
        if (session == 1) {
            return true;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(SHOW_NEVER, false)) {
            return false;
        }
        int count = preferences.getInt(SESSION_COUNT, 1);
        if (session == count) {
            preferences.edit().putInt(SESSION_COUNT, 1).commit();
            return true;
        } else if (session > count) {
            preferences.edit().putInt(SESSION_COUNT, count + 1).commit();
            return false;
        } else {
            preferences.edit().putInt(SESSION_COUNT, 2).commit();
            return false;
        }
    }

    private void showNever() {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(SHOW_NEVER, true).commit();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private String formTitle;
        private String submitText;
        private String cancelText;
        private String feedbackFormHint;
        private int titleTextColor;
        private int negativeTextColor;
        private int session = 1;
        private float threshold = 1;
        private RatingDialogListener ratingDialogListener;
        private RatingDialogFormListener ratingDialogFormListener;

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /** A color resource. */
        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        /** A color resource. */
        public Builder negativeButtonTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener ratingDialogListener) {
            this.ratingDialogListener = ratingDialogListener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener ratingDialogFormListener) {
            this.ratingDialogFormListener = ratingDialogFormListener;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String feedbackFormHint) {
            this.feedbackFormHint = feedbackFormHint;
            return this;
        }

        public Builder formSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder formCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
