/*
 * Hosts one web view inside a scroll container and fills it either from HTML with a base URL or by
 * loading a URL. The web view is bound once inflation finishes, and the calling activity must be
 * set before initWebClients so the fullscreen chrome client receives it. The view passes itself to
 * the web view client as the page-callback target.
 */
package de.belvevel.lib.presentation.pdp.tabs.belvavex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import de.bitiba.R;
import de.belvevel.lib.presentation.web.ZappWebview;
import app.webview.AppWebViewClient;
import app.webview.FullscreenChromeClient;
import app.webview.PageCallbacks;

public class BelvaVexTabView extends NestedScrollView implements PageCallbacks {

    private ZappWebview webView;
    private Activity callingActivity;


    public BelvaVexTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate and setCallingActivity to have run first; otherwise webView or
     * callingActivity is still null here.
     */
    public void initWebClients() {
        webView.setCustomWebChromeClient(
          new FullscreenChromeClient(callingActivity)
        );
        AppWebViewClient webViewClient = new AppWebViewClient(this);
        webView.setCustomWebviewClient(webViewClient);
    }

    @Override
    public void onUrlOpened(String url) {
        // A URL reported through the page callbacks is loaded into this same web view.
        webView.loadUrl(url);
    }

    public void loadData(String url, String data){
       webView.loadHtml(url, data);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = findViewById(R.id.webview_pdp_feeding_guide);
    }

    public void setCallingActivity(Activity callingActivity) {
        this.callingActivity = callingActivity;
    }

    /**
     * Page events leave the view unchanged.
     */
    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onError(int errorCode, boolean isMainFrameError) {

    }
}
