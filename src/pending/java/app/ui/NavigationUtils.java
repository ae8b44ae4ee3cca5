package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.x_2;

import de.belvevel.lib.presentation.home.HomeActivity;

public class NavigationUtils {
    public static void replaceFragment(n_2 activity, Fragment fragment, int target) {
        x_2 transaction = activity.l();
        transaction.p(target, fragment);
        transaction.h();
    }

    public static void openHome(Context context) {
        Intent MyIntent = new Intent(context, HomeActivity.class);
        // If HomeActivity is already in the task, the activities above it are closed instead of a
        // new copy being stacked.
        MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(MyIntent);
    }

    /**
     * Returns false for a null activity as well as for a finishing or destroyed one.
     */
    public static boolean isAlive(Activity activity) {
        return null != activity && !activity.isFinishing()
                && !activity.isDestroyed();
    }
}
