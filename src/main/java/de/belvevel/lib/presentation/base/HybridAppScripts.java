/*
 * Runs JavaScript in the web view for the checkout finish page. Order data flows from
 * waitAndReadOrderData through readOrderData and parseOrderData to an OrderDataCallback.
 * trackCohortFinish requests user data from the page, hides the logout box at three delays and
 * fires a tracking call. runScript sends code through a javascript: URL wrapped in try/catch, so
 * errors in the page script are swallowed.
 */
package de.belvevel.lib.presentation.base;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import com.google.gson.JsonSyntaxException;

import de.belvevel.lib.model.OrderData;
import de.belvevel.lib.presentation.web.ZappWebview;
import json.JsonConverter;

public class HybridAppScripts {
    private static void runDelayedScript(final ZappWebview zappWebview, final long delayTime) {
        // delayTime is in seconds, so the calls with 0, 1 and 2 run after 0, 1000 and 2000 ms. The
        // Handler is tied to the calling thread's looper.
        new Handler().postDelayed(() -> hideLogoutBox(zappWebview), TimeUnit.SECONDS.toMillis(delayTime));
    }

    private static void runScript(final ZappWebview webView, final String js) {
        final String methodSignature = "javascript: try{";
        // For example, "$('#logoutBox').hide()" becomes "javascript: try{$('#logoutBox').hide()}
        // catch(err) {}".
        final String wrappedCall = methodSignature + js + "} catch(err) {}";
        webView.loadUrl(wrappedCall);
    }

    public static void waitAndReadOrderData(final WebView webView, final OrderDataCallback callback) {
        webView.postDelayed(() -> readOrderData(webView, callback), 3000L);
    }

    /**
     * The callback is invoked exactly once. It receives null for an empty result, the text "null"
     * or malformed JSON; otherwise it receives the parsed OrderData.
     */
    protected static void parseOrderData(final OrderDataCallback callback, final String rawData) {
        OrderData data = null;
        if (TextUtils.isEmpty(rawData) || rawData.equals("null")) {
            callback.accept(null);
            return;
        }
        try {
            data = new JsonConverter().fromJson(rawData, OrderData.class);
        } catch (JsonSyntaxException ignorred) {
        }
        callback.accept(data);
    }

    public static void trackCohortFinish(final ZappWebview zappWebview, final String finishUrl) {
        // request user data from the page
        runScript(zappWebview, "if(typeof belvevel != 'undefined') belvevel.hybrid.getUserData()");

        // retry hiding the logout box a few times
        runDelayedScript(zappWebview, 0);
        runDelayedScript(zappWebview, 1);
        runDelayedScript(zappWebview, 2);

        // Runs immediately, before any of the delayed logout-box hides.
        runScript(zappWebview, "_satellite.track('cohortAppFinish')");
    }

    private static void hideLogoutBox(final ZappWebview zappWebview) {
        runScript(zappWebview, "$('#logoutBox').hide()");
    }

    private static void parseOrderDataCallback(final OrderDataCallback callback, final String rawData) {
        parseOrderData(callback, rawData);
    }

    private static void readOrderData(final WebView webView, final OrderDataCallback callback) {
        // evaluateJavascript returns the parsed object serialized as JSON text, and that text is
        // what parseOrderData converts to OrderData.
        final String scriptContent = "JSON.parse(document.getElementById('orderDataObject').innerText)";
        webView.evaluateJavascript(scriptContent, result -> parseOrderDataCallback(callback, result));
    }

    public interface OrderDataCallback {
        void accept(OrderData data);
    }
}
