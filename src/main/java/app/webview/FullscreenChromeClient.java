package app.webview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.media.BaseWebChromeClient;

/**
 * Handles fullscreen video requests for {@code WebView}.
 */
public class FullscreenChromeClient extends BaseWebChromeClient {

  /** Layout parameters for the fullscreen container and the custom view inside it. */
  private static final FrameLayout.LayoutParams fullscreenParams =
      new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
      );

  /** Used to put the video in full screen. */
  private FrameLayout fullscreenContainer;

  /** @see WebChromeClient.CustomViewCallback */
  private CustomViewCallback customViewCallback;

  /** The activity that is hosting the WebView. */
  private Activity activity;

  /** The orientation requested before entering full screen. */
  private int requestedOrientation;

  /** The custom view that will be shown. */
  private View customView;

  /** Optional listener to receive loading progress updates. */
  private ProgressListener progressListener;

  /**
   * Callback interface for receiving page loading progress.
   */
  public interface ProgressListener {
    /** Called whenever the page loading progress changes. */
    void onProgress(int newProgress);
  }

  /**
   * The progress listener stays null here, so onProgressChanged only runs the base handling.
   */
  public FullscreenChromeClient(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  public FullscreenChromeClient(Activity activity, ProgressListener progressListener) {
    super(activity);
    this.activity = activity;
    this.progressListener = progressListener;
  }

  /**
   * Progress is forwarded after the base class has handled it; the listener is optional and
   * skipped when null.
   */
  @Override public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (progressListener != null) {
      progressListener.onProgress(newProgress);
    }
  }

  /**
   * Set or remove fullscreen mode.
   *
   * @param fullscreen whether to switch to fullscreen mode or revert to default mode
   */
  private void setFullscreen(boolean fullscreen) {
    @SuppressWarnings("deprecation") final Window window = activity.getWindow();
    final WindowManager.LayoutParams params = window.getAttributes();
    if (fullscreen) {
      // These flag changes only take effect when the attributes are written back below.
      params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    } else {
      params.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Clears any system UI flags on the custom view so the bars come back. This must run while
      // customView is still set.
      if (customView != null) {
        //noinspection deprecation
        customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
      }
    }
    window.setAttributes(params);
  }

  /**
   * A frame layout that blocks touch events.
   */
  private static class BlockingFrameLayout extends FrameLayout {
    public BlockingFrameLayout(Context context) {
      super(context);
      setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
    }

    /**
     * Consumes every touch that reaches the container, so taps never fall through to the page
     * under the video.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Prevent user interaction while in fullscreen
      return true;
    }
  }

  @Override public void onShowCustomView(View view, CustomViewCallback callback) {
    // Only one custom view is shown at a time. A second request is refused right away, and the
    // current view stays in place.
    if (customView != null) {
      callback.onCustomViewHidden();
      return;
    }

    if (activity != null) {
      // Saved so that onHideCustomView can restore the orientation the activity had before
      // fullscreen.
      requestedOrientation = activity.getRequestedOrientation();

      @SuppressWarnings("deprecation") final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
      // The container is added to the decor view so it covers the whole window, above the regular
      // content.
      fullscreenContainer = new BlockingFrameLayout(activity);
      fullscreenContainer.addView(view, fullscreenParams);
      decor.addView(fullscreenContainer, fullscreenParams);

      // customView is set only when the view was actually attached. onHideCustomView treats null
      // as nothing shown.
      customView = view;
      setFullscreen(true);
      customViewCallback = callback;
    }

    // Runs even when there is no activity, in which case nothing is attached and a later hide does
    // nothing.
    super.onShowCustomView(view, callback);
  }

  @Override public void onHideCustomView() {
    if (customView == null) {
      return;
    }

    if (activity != null) {
      // Leaves fullscreen first, because setFullscreen(false) resets the custom view's system UI,
      // and that view is cleared below.
      setFullscreen(false);
      final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
      decor.removeView(fullscreenContainer);
      // State is cleared before the callback, so a new onShowCustomView that arrives afterwards is
      // accepted.
      fullscreenContainer = null;
      customView = null;
      customViewCallback.onCustomViewHidden();
      activity.setRequestedOrientation(requestedOrientation);
    }
  }
}
