/*
 * Builds themed Android AlertDialogs for retry, plain-message, titled, confirm and HTML-link
 * prompts, each wrapping the caller's Context in R.style.popup_theme. Every builder except
 * showHtmlDialog passes through createTintedDialog. That method creates the dialog and registers
 * an OnShowListener that colors the buttons with R.color.primary. Those methods return the created
 * dialog without showing it, so the caller must call show(). Button taps in the retry and confirm
 * dialogs go through small private handlers to a DialogCallback, and ErrorType is a separate enum
 * of numeric codes and string keys.
 */
package de.belvevel.lib.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import de.bitiba.R;

public class AlertDialogs {

  /**
   * Receives the outcome of the retry and confirm dialogs; it must be non-null because the
   * handlers call it without a check.
   */
  public interface DialogCallback {
    /**
     * Called when the user confirms or retries
     */
    void onPositive();
    /**
     * Called when the user cancels
     */
    void onNegative();
  }

  /**
   * The positive slot carries the button_cancel label and reports onNegative, while the negative
   * slot carries button_retry and reports onPositive, so callbacks follow the labels rather than
   * the slots. setCancelable(false) blocks dismissal by back press, so the two buttons are the way
   * out.
   */
  public static AlertDialog showRetryDialog(Context context, int title, int message,
                                            DialogCallback dialogCallback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
    builder.setMessage(context.getString(message))
        .setTitle(title)
        .setPositiveButton(R.string.button_cancel, (dialog, which) -> onCancelClicked(dialogCallback, dialog, which))
        .setNegativeButton(R.string.button_retry, (dialog, which) -> onRetryClicked(dialogCallback, dialog, which))
        .setCancelable(false);
    return createTintedDialog(context, builder);
  }

    public static AlertDialog showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        return createTintedDialog(context, builder);
    }

    /**
     * Same as the one-argument variant, but onClickListener runs when OK is tapped, and the dialog
     * still dismisses after the click.
     */
    public static AlertDialog showMessageDialog(Context context, String message,
                                                DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener);
        return createTintedDialog(context, builder);
    }

    public static AlertDialog showTitledDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
        builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok, null);
        return createTintedDialog(context, builder);
    }

    public static AlertDialog showTitledDialog(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener onClickListener
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
        builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok, onClickListener);
        return createTintedDialog(context, builder);
    }

    /**
     * The dismiss listener fires on any dismissal, including the OK tap and a back press, since
     * this dialog stays cancelable.
     */
    public static AlertDialog showTitledDialogWithDismiss(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener dismissListener
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
        builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok, onClickListener);
        builder.setOnDismissListener(dismissListener);
        return createTintedDialog(context, builder);
    }

  /**
   * The button_ok button reports onPositive, and the cancel button and a back-press cancel both
   * report onNegative, so cancelling is treated like the cancel button.
   */
  public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                              DialogCallback dialogCallback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));

    builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok, null);
    builder.setPositiveButton(R.string.button_ok, (dialog, which) -> onOkClicked(dialogCallback, dialog, which));
    builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> onCancelButtonClicked(dialogCallback, dialog, which));
    builder.setOnCancelListener(dialog -> onCancelled(dialogCallback, dialog));

    return createTintedDialog(context, builder);
  }

  /**
   * Unlike the other builders, this one creates and shows the dialog itself and returns nothing;
   * the message is parsed as HTML so markup and links render.
   */
  public static void showHtmlDialog(Context context, String message) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
    builder.setMessage(Html.fromHtml(message)).setPositiveButton(android.R.string.ok, null);

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(onDialogShow -> tintButtonsOnShow(context, dialog, onDialogShow));
    // The message TextView exists only once the dialog is shown, so the link movement method is
    // attached after show(); it makes links in the HTML message respond to taps.
    dialog.show();

    ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * The click handlers only forward to the callback and ignore the dialog and which arguments; the
   * dialog dismisses itself after a button click.
   */
  private static void onCancelClicked(DialogCallback dialogCallback, DialogInterface dialog, int which) {
    dialogCallback.onNegative();
  }

  private static void onRetryClicked(DialogCallback dialogCallback, DialogInterface dialog, int which) {
    dialogCallback.onPositive();
  }

    private static void onOkClicked(DialogCallback dialogCallback, DialogInterface dialog, int which) {
        dialogCallback.onPositive();
    }

    private static void onCancelButtonClicked(DialogCallback dialogCallback, DialogInterface dialog, int which) {
        dialogCallback.onNegative();
    }

  private static void onCancelled(DialogCallback dialogCallback, DialogInterface dialog) {
    dialogCallback.onNegative();
  }

  /**
   * Each constant pairs a numeric code, 1 to 4 in declaration order, with a lowercase string key.
   */
  public enum ErrorType {
    SERVER_ERROR(1, "server_error"),
    CONNECTION_ERROR(2, "connection_error"),
    SLOW_CONNECTION(3, "slow_connection"),
    CONNECTION_ERROR_LAUNCHER_API(4, "connection_error_launcher_api");

    public final int code;
    public final String key;

    ErrorType(int code, String key) {
      this.code = code;
      this.key = key;
    }
  }

  /**
   * Reads the color on each show and applies it alike to the negative, neutral and positive
   * buttons; showHtmlDialog uses it.
   */
  private static void tintButtonsOnShow(Context context, AlertDialog dialog, DialogInterface onDialogShow) {
    final int primaryColor = context.getResources().getColor(R.color.primary);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColor);
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(primaryColor);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
  }

  private static void tintButtonsOnShowWithBuilder(Context context, AlertDialog dialog, DialogInterface onDialogShow) {
    final int primaryColor = context.getResources().getColor(R.color.primary);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColor);
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(primaryColor);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
  }

  /**
   * Tinting is deferred to an OnShowListener because getButton has no buttons to return until the
   * dialog has been created and shown; the listener captures the context and the dialog, so the
   * buttons are recolored on every show.
   */
  private static AlertDialog createTintedDialog(Context context, AlertDialog.Builder builder) {
    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(onDialogShow -> tintButtonsOnShowWithBuilder(context, dialog, onDialogShow));
    return dialog;
  }
}
