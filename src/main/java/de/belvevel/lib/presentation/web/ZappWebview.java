/*
 * Wraps a WebView and a progress bar, inflated from view_zapp_webview, in a RelativeLayout and
 * configures the WebView once, in the constructor. Callers either load a URL directly or pass an
 * HTML fragment to loadHtml. buildHtml wraps that fragment in a full page that links a stylesheet
 * from the app assets, or swaps in a centered error page when the fragment is null or empty.
 * Navigation, URL and client setters delegate straight to the inner WebView, and getWebView and
 * getProgressBar hand out the inner views for further setup.
 */
package de.belvevel.lib.presentation.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.bitiba.R;

public class ZappWebview extends RelativeLayout {
    private CustomWebView webView;
    private ProgressBar progressBar;
    /**
     * Body of the fallback page that buildHtml shows for null or empty content. It is read when
     * the page is built, so setErrorMessage has to be called before such a loadHtml call.
     */
    private String errorMessage;

    public ZappWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    private String buildHtml(String content) {

        return content != null && !content.isEmpty()
                ? "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\"/>" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/BelvevelStyles.css\" />" +
                "</head>" +
                "<body>" +
                content +
                "</body>" +
                "</html>"
                : "<html><head><style type=\"text/css\">body{margin:100 auto;text-align:center;}</style></head><body>" +
                this.errorMessage +
                "</body></html>";
    }

    private void setupWebView() {
        // Inflates the child layout into this view, so the findViewById calls below only work
        // after it. The plain WebChromeClient is a default that setCustomWebChromeClient can
        // replace.
        RelativeLayout.inflate(getContext(), R.layout.view_zapp_webview, this);

        webView = findViewById(R.id.zapp_webview);
        progressBar = findViewById(R.id.webviewProgressBar);
        webView.setWebChromeClient(new WebChromeClient());

        String cachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setAppCacheEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit the screen. Pinch zoom works, but the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(1024 * 1024 * 8); // 8MB cache size
        settings.setDatabaseEnabled(true);
        settings.setAppCachePath(cachePath);

        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Mixed content is refused, so an HTTPS page cannot load HTTP resources, while third-party
        // cookies are accepted for this one WebView instance.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadHtml(String pageUrl, String htmlBody) {
        String data = buildHtml(htmlBody);
        // The base URL makes relative links and resources in the fragment resolve against pageUrl;
        // the history URL is left null.
        webView.loadDataWithBaseURL(pageUrl, data, "text/html", "utf-8", null);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void setCustomWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setCustomWebviewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
