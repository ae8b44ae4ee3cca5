/*
 * Builds and keeps the side menu's header view, showing the first profile in its list as the
 * active one. getView creates the view once, lazily, and calls bind to fill in the icon and name.
 * updateProfile changes the list and calls bind again, which does nothing until the view exists. A
 * click or long click on the whole view reports the active profile with current set to true.
 */
package navdrawer;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import de.bitiba.R;
import drawerinterfaces.DrawerHeaderItem;

/**
 * The top of the side menu: a background picture with the active profile's picture and name.
 * Taps on it go to the listener.
 */
public class DrawerHeader {

    /**
     * Told about taps on the header; current is true for the active profile.
     */
    public interface Listener {
        boolean onProfileClicked(View headerView, DrawerHeaderItem profile, boolean current);

        boolean onProfileLongClicked(View headerView, DrawerHeaderItem profile, boolean current);
    }

    private final Activity activity;
    private final int backgroundRes;
    /**
     * The header's own list, filled from the profiles given at construction; a null list leaves it
     * empty.
     */
    private final List<DrawerHeaderItem> profiles = new ArrayList<>();
    private final boolean selectionListEnabled;
    private final Listener listener;

    private LinearLayout view;
    private ImageView iconView;
    private TextView nameView;

    DrawerHeader(Activity activity, int backgroundRes, List<? extends DrawerHeaderItem> profiles,
                 boolean selectionListEnabled, Listener listener) {
        this.activity = activity;
        this.backgroundRes = backgroundRes;
        if (profiles != null) {
            this.profiles.addAll(profiles);
        }
        this.selectionListEnabled = selectionListEnabled;
        this.listener = listener;
    }

    /** The profile shown: the first one, or null without profiles. */
    public DrawerHeaderItem getActiveProfile() {
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Replaces the profile with the same identifier (the active one when none has it) and shows
     * the new name and picture.
     */
    public void updateProfile(DrawerHeaderItem profile) {
        // Index 0 is the fallback. With profiles of identifiers 1 and 2, updating identifier 2
        // replaces the second entry, while identifier 9 replaces the first, the active one. Only a
        // change at index 0 alters what bind shows.
        int index = 0;
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getIdentifier() == profile.getIdentifier()) {
                index = i;
                break;
            }
        }
        if (profiles.isEmpty()) {
            profiles.add(profile);
        } else {
            profiles.set(index, profile);
        }
        bind();
    }

    /** The header's view, made on first use. */
    public View getView() {
        if (view == null) {
            int padding = dp(16);
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.BOTTOM);
            view.setPadding(padding, padding, padding, padding);
            view.setMinimumHeight(dp(160));
            // A value of 0 means no background resource, so the view keeps none.
            if (backgroundRes != 0) {
                view.setBackgroundResource(backgroundRes);
            }
            iconView = new ImageView(activity);
            view.addView(iconView, new LinearLayout.LayoutParams(dp(56), dp(56)));
            nameView = new TextView(activity);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            nameView.setPadding(0, dp(8), 0, 0);
            view.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(v -> {
                if (listener != null && getActiveProfile() != null) {
                    listener.onProfileClicked(v, getActiveProfile(), true);
                }
            });
            // A long click counts as handled only when the listener returns true. Without a
            // listener or a profile it returns false, and the press is left unconsumed.
            view.setOnLongClickListener(v -> listener != null && getActiveProfile() != null
                    && listener.onProfileLongClicked(v, getActiveProfile(), true));
            // Fills the new view with the profile as it stands now, which covers any updateProfile
            // calls made before the view existed.
            bind();
        }
        return view;
    }

    private void bind() {
        // Before getView has run, the icon and name views do not exist yet; earlier changes show
        // up when the view is built.
        if (view == null) {
            return;
        }
        DrawerHeaderItem profile = getActiveProfile();
        iconView.setImageDrawable(profile != null ? profile.getIcon() : null);
        if (profile != null && profile.getName() != null) {
            profile.getName().applyTo(nameView);
        } else {
            // A missing profile or name clears the text, so an earlier name does not stay on
            // screen.
            nameView.setText(null);
        }
    }

    private int dp(int dp) {
        // Converts dp to pixels and rounds the result: at density 2.625, dp(56) gives 147 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics()));
    }
}
