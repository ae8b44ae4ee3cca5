/*
 * Static helpers for committing fragment transactions, opening the home screen and checking
 * whether an activity is still usable.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.belvevel.lib.presentation.home.HomeActivity;

public class NavigationUtils {
    /**
     * Has the same replace-and-commit effect as showFragment.
     */
    public static void replaceFragment(FragmentManager activity, Fragment fragment, int target) {
        FragmentTransaction transaction = activity.beginTransaction();
        transaction.replace(target, fragment);
        // commit schedules the transaction rather than running it at once, and throws if the
        // host's state has already been saved.
        transaction.commit();
    }

    /**
     * Adds the fragment to the given container and commits.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int target) {
        fragmentManager.beginTransaction().add(target, fragment).commit();
    }

    /**
     * Shows the fragment in the given container in place of any fragment there, and commits.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int target) {
        fragmentManager.beginTransaction().replace(target, fragment).commit();
    }

    public static void openHome(Context context) {
        Intent MyIntent = new Intent(context, HomeActivity.class);
        // With CLEAR_TOP, any activities above an existing HomeActivity in the task are finished
        // rather than a new copy being stacked on top.
        MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(MyIntent);
    }

    /**
     * Returns false for null, finishing or destroyed activities, so callers can guard UI work with
     * it.
     */
    public static boolean isAlive(Activity activity) {
        return null != activity && !activity.isFinishing()
                && !activity.isDestroyed();
    }
}
