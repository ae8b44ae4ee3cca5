package app.webview;

/**
 * Callbacks for the embedded {@code WebView} lifecycle.
 */
public interface PageCallbacks {
  /**
   * Called when a page starts loading.
   */
  void onPageStarted(String url);

  /**
   * Called when a page has finished loading.
   */
  void onPageReady();

  /**
   * Called for a URL whose loading is left to the host instead of the {@code WebView}.
   */
  void onUrlOpened(String url);

  /**
   * Called when an SSL error occurs for the top-level page.
   */
  void onLoadFailed();

  /**
   * Reports a {@code WebView} error of the top-level page.
   */
  void onError(int errorCode, boolean error);
}
