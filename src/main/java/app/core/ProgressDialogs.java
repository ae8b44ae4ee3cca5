package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import de.belvevel.lib.api.model.contextapi.ContextConfig;

/**
 * The loading dialog of a screen: made once per screen (its context) when the screen is built, and
 * handed out again on later calls while it lives. It is not shown here. setUp and init are the
 * same call under the names the login screen and the dialog activities use.
 */
public final class ProgressDialogs {

    private static final Map<Context, WeakReference<Dialog>> DIALOGS = new WeakHashMap<>();

    private ProgressDialogs() {
    }

    /**
     * The screen's loading dialog (an indeterminate, not cancelable progress dialog); null without a
     * context.
     */
    public static synchronized Dialog prepare(Context context, ContextConfig config) {
        if (context == null) {
            return null;
        }
        WeakReference<Dialog> reference = DIALOGS.get(context);
        Dialog dialog = reference != null ? reference.get() : null;
        if (dialog == null) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            dialog = progressDialog;
            DIALOGS.put(context, new WeakReference<>(dialog));
        }
        return dialog;
    }

    public static Dialog setUp(Activity activity, ContextConfig config) {
        return prepare(activity, config);
    }

    public static Dialog init(Activity activity, ContextConfig config) {
        return prepare(activity, config);
    }
}
