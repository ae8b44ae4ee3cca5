package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebView's chrome client of the app's web screens: a file input of the page opens the
 * system's file chooser, and the chosen files go back to the page. The hosting activity hands its
 * results to handleActivityResult.
 */
public class BaseWebChromeClient extends WebChromeClient {
    /** Request code of the file chooser. */
    public static final int FILE_CHOOSER_REQUEST = 100;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
            FileChooserParams fileChooserParams) {
        // A chooser still open is answered with nothing before the new one starts.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Passes the chooser's result (the chosen files, or none when cancelled) to the page.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
