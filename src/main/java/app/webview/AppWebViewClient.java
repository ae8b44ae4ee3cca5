/*
 * Controls page loading for a WebView: the view is hidden while a page loads and shown when
 * loading finishes, and shouldOverrideUrlLoading sends each clicked URL to product tracking, login
 * handling, a deep link, an external opener or the host. shouldInterceptRequest records the latest
 * requested URL in currentUrl, which the payment check and routeUrl read later. For a signed-in
 * user, a login URL triggers a token refresh whose callback may clear the token and fall back to
 * routeUrl.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.marketing.mobile.MobileCore;

import app.callbacks.ConsentListener;
import app.callbacks.EventListener;
import app.callbacks.ExternalLinkListener;
import app.core.FeatureFlags;
import app.media.PageRouter;
import app.media.UrlUtil;
import auth.session.SessionManager;
import account.UserSession;
import retrofit2.Call;
import retrofit2.Callback;
import api.TokenClient;

import de.belvevel.lib.api.model.TokenResponse;
import de.belvevel.lib.ui.DeepLinkingActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class AppWebViewClient extends WebViewClient {
    private PageCallbacks callbacks;
    private EventListener listener;
    /**
     * Last URL seen by shouldInterceptRequest, which may be a subresource rather than the page;
     * null until the first request.
     */
    private String currentUrl;
    /**
     * Kept across routeUrl calls: once set, the checkout or forgot-password fallback is skipped,
     * but a matching currentUrl still overwrites it.
     */
    private String pageName;
    private PageRouter urlMatcher;
    private SessionManager session;
    private ConsentListener tracker;
    private ExternalLinkListener linkHandler;

    // Reports a WebView error of the top-level page to the callbacks.
    private void reportError(int errorCode) {
        callbacks.onError(errorCode, false);
    }

    /**
     * Leaves the router and listeners unset, so shouldOverrideUrlLoading skips the router
     * branches.
     */
    public AppWebViewClient(PageCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * On success the new token is stored; a client-error status clears the stored token and routes
     * the URL as for a logged-out user; any other status is sent to analytics; a network failure
     * is ignored.
     */
    private void refreshToken(String url) {
        UserSession.getInstance().fetchToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> tokenResponse) {
                if (tokenResponse != null) {
                    if (tokenResponse.isSuccessful()) {
                        final TokenResponse tokenResp = tokenResponse.body();
                        session.saveTokenResponse(tokenResp);
                    } else {
                        if (TokenClient.isClientError(tokenResponse.code())) {
                            session.saveTokenResponse(null);
                            routeUrl(url);
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("statusCode", String.valueOf(tokenResponse.code()));
                            try {
                                // If the body cannot be read, the action is still tracked without
                                // it.
                                params.put("errorBody", tokenResponse.errorBody().string());
                            } catch (IOException e) {
                            }
                            MobileCore.trackAction("blank_screen_detected_no_refresh", params);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable error) {
            }
        });
    }

    /**
     * Picks the page name from currentUrl by checking reorder, bonus points, account and
     * invitations in that order; for example, a currentUrl containing "bonuspoints" gives
     * "bonuspoints".
     */
    private void routeUrl(String url) {
        boolean isSignUpUrl = urlMatcher.isSignupPage(url);
        if (currentUrl != null) {
            if (urlMatcher.isReorderPage(currentUrl)) {
                pageName = Param.Value.REORDER;
            } else if (currentUrl.contains(AppWebViewClient.Param.Value.BONUSPOINT)) {
                pageName = Param.Value.BONUSPOINT;
            } else if (urlMatcher.isAccountPage(currentUrl)) {
                pageName = Param.Value.ACCOUNT;
            } else if (urlMatcher.isInvitationsPage(currentUrl)) {
                pageName = Param.Value.REFERRAL;
            }
        }
        // Applies only when nothing matched now or earlier: a checkout URL gives "checkout", and
        // any other URL gives "forgotpassword".
        if (pageName == null) {
            if (PageRouter.isCheckoutUrl(url)) {
                pageName = Param.Value.CHECKOUT;
            } else {
                pageName = Param.Value.FORGOT;
            }
        }
        tracker.onConsentChanged(isSignUpUrl, url, pageName);
    }

    /**
     * The only constructor that sets the session, tracker and link handler, which the login,
     * routing and payment branches use.
     */
    public AppWebViewClient(SessionManager sessionManager, PageRouter urlPageMatcher, PageCallbacks webCallbacks, EventListener webEventListener, ConsentListener webpageTracker, ExternalLinkListener webExternalLinkOpener) {
        this.callbacks = webCallbacks;
        this.listener = webEventListener;
        this.urlMatcher = urlPageMatcher;
        this.session = sessionManager;
        this.tracker = webpageTracker;
        this.linkHandler = webExternalLinkOpener;
    }

    public AppWebViewClient(PageRouter urlMatcher, PageCallbacks callbacks, EventListener listener) {
        this.urlMatcher = urlMatcher;
        this.callbacks = callbacks;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This is the only place the view is shown again after onPageStarted hides it.
        view.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
        this.callbacks.onPageReady();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        view.setVisibility(View.GONE);
        super.onPageStarted(view, url, icon);
        this.callbacks.onPageStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Every failing request goes to the four-argument overload, whether or not it is the
        // top-level page.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        // Only errors of the top-level page are reported.
        if (request.getUrl().toString().equals(view.getUrl())) {
            reportError(error.getErrorCode());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Fail if this error concerns the current top-level page URL.
        if (error.getUrl().equals(view.getUrl())) {
            callbacks.onLoadFailed();
        }
        // Cancelled for every SSL error, including subresource errors, so no request proceeds past
        // one.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        this.currentUrl = url;
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FeatureFlags featureFlags = new FeatureFlags(view.getContext());

        // When a URL matches several checks, the first branch wins; the product check looks at the
        // URI path only.
        if (urlMatcher != null && urlMatcher.isProductPage(UrlUtil.Companion.getUriPath(url))) {
            String productId = urlMatcher.getLastShopSegment(url);
            String productUrl = UrlUtil.Companion.getUriPath(url);
            String productTitle = UrlUtil.Companion.getFirstPathSegment(url);
            if (productId != null && listener != null) {
                this.listener.onEventTracked(productId, productUrl, url, productTitle);
                return true;
            }
            return false;
        } else if (urlMatcher != null && urlMatcher.isLoginPage(url)) {
            // When logged out, the WebView does not load the URL, and routeUrl reports it instead.
            if (!session.isLoggedIn()) {
                routeUrl(url);
                return true;
            }
            // When logged in, the WebView loads the URL while the token refresh runs.
            refreshToken(url);
            return false;
        } else if (urlMatcher != null && urlMatcher.getPageType(url) == PageRouter.PageType.REFERAFRIEND
            && featureFlags.isReferFriendEnabled()) {
            // Launched natively only when the feature flag is on; otherwise the URL falls through
            // to the payment check.
            DeepLinkingActivity.launch(view.getContext(), url);
            return true;
        } else if (PageRouter.isPaymentUrl(currentUrl, url)) {
            linkHandler.openExternal(url);
            return true;
        }

        // Any URL not claimed above goes to the host, and the WebView does not load it.
        callbacks.onUrlOpened(url);
        return true;
    }

    /**
     * Page names that routeUrl passes to the consent listener; BONUSPOINT is also matched as a
     * substring of currentUrl.
     */
    class Param {
        class Value {
            static final String REORDER = "reorder";
            static final String BONUSPOINT = "bonuspoints";
            static final String ACCOUNT = "my_account";
            static final String CHECKOUT = "checkout";
            static final String REFERRAL = "refer_a_friend";
            static final String FORGOT = "forgotpassword";
        }

    }
}
