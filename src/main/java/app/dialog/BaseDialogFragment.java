package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import de.bitiba.R;
import de.belvevel.lib.ui.util.AlertDialogs;

public abstract class BaseDialogFragment extends androidx.fragment.app.Fragment {

    /**
     * The activity hosting this fragment; null while the fragment is not attached.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * The application context, which outlives the hosting activity; null while not attached.
     */
    public Context getAppContext() {
        Context context = getContext();
        return context != null ? context.getApplicationContext() : null;
    }

    /**
     * Does nothing while getActivity() reports isFinishing(); a null getActivity() does not block the dialog.
     */
    public void showDialogAndFinish(String title, String text) {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        AlertDialog dialog = AlertDialogs.showTitledDialogWithDismiss(getContext(), title, text,
                (d, w) -> finishOnPositive(d, w),
                d -> finishOnDismiss(d));
        // Back and outside taps cannot close it, so the listeners above are the only way out, and
        // both finish the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void finishOnPositive(DialogInterface dialog, int w) {
        finishActivity();
    }

    private void finishOnDismiss(DialogInterface d) {
        finishActivity();
    }

    /**
     * Does nothing once getActivity() returns null.
     */
    protected void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Uses the same strings as showServerError, but finishes the activity afterwards; nothing is
     * shown when isAdded() is false.
     */
    public void showServerErrorAndFinish() {
        if (isAdded()) {
            showDialogAndFinish(getResources().getString(R.string.dialog_server_error_headline),
                    getResources().getString(R.string.dialog_server_error_text));
        }
    }

    public void showServerError() {
        if (isAdded()) {
            showErrorDialog(getResources().getString(R.string.dialog_server_error_headline),
                    getResources().getString(R.string.dialog_server_error_text));
        }
    }

    public void showInfoDialog(String title, String text) {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        AlertDialogs.showTitledDialog(getContext(), title, text).show();
    }

    public void showErrorDialog(String title, String text) {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        AlertDialogs.showTitledDialog(getContext(), title, text,
                BaseDialogFragment::ignoreClick).show();
    }

    /** Used as callback target. */
    private static void ignoreClick(DialogInterface dialog, int which) {
        // Nothing to do.
    }
}
