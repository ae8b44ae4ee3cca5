/*
 * Shows a web page inside a native screen that has a toolbar, a cart badge and a menu, and turns
 * the page's callbacks into native navigation and tracking. onCreate connects the chrome client,
 * the web view client and two JavaScript bridges to this activity, then loads the URL passed as
 * the "WEB_URL" extra. After that, the page callbacks handle tracking, checkout-finish handling,
 * the SSO login round trip and error dialogs. Page-type decisions go through the PageRouter built
 * from the context config. interceptedLoginUrl keeps the page that asked for login until the login
 * result comes back, and it is saved in the instance state so it survives recreation.
 */
package de.belvevel.lib.presentation.base;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import account.UserSession;
import callbacks.CartBadgeListener;
import app.callbacks.ConsentListener;
import app.callbacks.ExternalLinkListener;
import app.callbacks.EventListener;
import app.cart.CartApi;
import app.cart.CartManager;
import app.core.AnalyticsTracker;
import app.core.FeatureFlags;
import app.core.IntentFactory;
import app.core.PageTracker;
import de.bitiba.R;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.model.OrderData;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.belvevel.lib.presentation.web.ZappWebview;
import de.belvevel.lib.ui.util.AlertDialogs;
import app.injection4.AndroidInjection;
import retrofit2.Call;
import app.analytics.CustomerProfileTracker;
import retrofit2.Response;
import app.injection3.BaseActivity;
import auth.session.SessionManager;
import app.ui.Callback;
import app.ui.NavigationUtils;
import app.ui.RatePromptController;
import app.media.PageRouter;
import app.media.PageRouter.PageType;
import app.media.UrlUtil;
import web.WebBridge;
import app.media.WebUtil;
import app.webview.AppWebViewClient;
import app.webview.FullscreenChromeClient;
import app.webview.PageCallbacks;

/**
 * Implements every listener interface so that this one instance can be passed as each callback to
 * the web view client, the chrome client and the bridges in onCreate.
 */
public class BaseWebActivity extends BaseActivity implements PageCallbacks, ConsentListener, CartBadgeListener, ExternalLinkListener,
        FullscreenChromeClient.ProgressListener, EventListener, Callback, WebBridge.Callbacks,
        SSOLoginActivity.SSOLoginListener {
    protected ZappWebview zappWebview;
    protected SessionManager userSession;
    protected SharedPreferences preferences;
    protected RatePromptController appFinishTracker;
    protected FeatureFlags appStateHelper;
    /**
     * Both dialogs are kept as fields so that reloadIfPendingLogin can hide them before reloading.
     */
    private AlertDialog errorDialog;
    private AlertDialog connectionErrorDialog;
    /**
     * Set in onCreate when the launch URL contains the customer-pictures path, and read in
     * onCreateOptionsMenu to show the photo item.
     */
    private boolean customerPicturesVisible = false;
    /**
     * Holds the URL that triggered a login request while the SSO screen is open. It is non-empty
     * only between onConsentChanged and the handling of request 222 in onActivityResult.
     */
    private String interceptedLoginUrl = null;
    /**
     * Stays null until onCreateOptionsMenu runs, so badge updates before then are skipped.
     */
    private TextView badgeView;
    /**
     * The launch URL. onCompleted reloads it for retries, and the picture-upload URL is derived
     * from it.
     */
    private String webUrl;
    private String baseUrl;
    private PageRouter urlRouter;
    private FullscreenChromeClient chromeClient;
    private CartApi cartLoader;
    /**
     * Ensures the order data is read only once per activity instance, even if the finish page
     * becomes ready again.
     */
    private boolean finishTracked = false;
    /**
     * Updated in onPageReady. trackPageView uses it for the screen name.
     */
    protected String currentUrl;

    public static void launch(Context context, String webUrl) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("WEB_URL", webUrl);
        context.startActivity(intent);
    }

    /**
     * Starts this screen with request code 333. On feedback success this screen sets RESULT_OK
     * with the "isWebFeedbackSuccess" extra, which the caller receives.
     */
    public static void launchForResult(Activity activity, String webUrl) {
        final Intent intent = new Intent(activity, BaseWebActivity.class);
        intent.putExtra("WEB_URL", webUrl);
        activity.startActivityForResult(intent, 333);
    }

    /**
     * Updates PageTracker with this screen's values before handing over to the home screen.
     */
    private void returnToHome() {
        trackPageView();
        NavigationUtils.openHome(this);
    }

    /**
     * Uses hide rather than dismiss, so the dialog object stays referenced.
     */
    private void hideErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.hide();
        }
    }

    private void hideConnectionErrorDialog() {
        if (connectionErrorDialog != null && connectionErrorDialog.isShowing()) {
            connectionErrorDialog.hide();
        }
    }

    /**
     * Adds the 'hybridApp' class to the page body. It runs from onPageStarted, onProgress and
     * onPageReady, so it is repeated many times per load, and classList.add has no effect when the
     * class is already present.
     */
    private void markHybridApp() {
        zappWebview.getWebView().evaluateJavascript("document.body.classList.add('hybridApp')", null);
    }

    /**
     * Download listener. It ignores everything except the URL, makes sure the URL has an http
     * scheme through UrlUtil, and opens it in an external viewer.
     */
    private void handleDownload(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {
        Uri resultUri = Uri.parse(UrlUtil.Companion.withHttpScheme(url));
        Intent intent = IntentFactory.INSTANCE.createViewIntent(resultUri);
        startActivity(intent);
    }

    /**
     * Returns true to consume the click.
     */
    private boolean onHomeMenuClicked(MenuItem item) {
        onHomeSelected();
        return true;
    }

    private void onCartMenuClicked(View view) {
        openCart();
    }

    /**
     * Static so it can be passed as a method reference to waitAndReadOrderData. orderData is null
     * when the page had no data or the JSON failed to parse.
     */
    private static void trackOrder(OrderData orderData) {
        AnalyticsTracker.logPurchase(orderData);
    }

    /**
     * Copies the current PageTracker section, page type and screen name into the page's
     * localStorage under keys prefixed app.page.prv.
     */
    private void storePageTrackingState() {
        setLocalStorageItem("app.page.prvsection", PageTracker.getCurrentPageSection());
        setLocalStorageItem("app.page.prvpagetype", PageTracker.getCurrentPageType());
        setLocalStorageItem("app.page.prvscreenname", PageTracker.getCurrentScreenName());
    }

    /**
     * Asynchronous. On a successful response with a body it updates the shared CartManager and
     * then the badge. Failures and empty bodies are ignored, so the badge keeps its last count.
     * Nothing happens before onCreate has created cartLoader.
     */
    public void refreshCart() {
        if (cartLoader != null) {
            cartLoader.getCart(new retrofit2.Callback<CartModel>() {
                @Override
                public void onResponse(Call<CartModel> call, final Response<CartModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        CartManager.getInstance().updateCart(response.body());
                        updateCartBadge();
                    }
                }

                @Override
                public void onFailure(Call<CartModel> call, final Throwable t) {
                }
            });
        }
    }

    /**
     * Goes back in web history unless the current page type is one of the eight listed checkout,
     * account, cart and reorder types. On those pages, or when there is no history, it records the
     * page view and closes the screen. For example, pressing back on a CHECKOUT_FINISH page that
     * has history finishes the activity instead of returning to the payment page.
     */
    public void handleBackNavigation() {
        if (zappWebview != null && zappWebview.canGoBack()) {
            PageType currentPageType = urlRouter.getPageType(zappWebview.getUrl());
            if (PageType.CHECKOUT_OVERVIEW != currentPageType && PageType.CHECKOUT_FINISH != currentPageType
                && PageType.BONUS_POINTS_OVERVIEW != currentPageType && PageType.ACCOUNT != currentPageType
                && PageType.EMPTY_CART != currentPageType && PageType.CHECKOUT_PREVIEW != currentPageType
                && PageType.CHECKOUT_EDIT_PAYMENT != currentPageType && PageType.REORDER != currentPageType) {
                zappWebview.goBack();
            } else {
                trackPageView();
                finish();
            }
        } else {
            trackPageView();
            finish();
        }
    }

    public void openCart() {
        trackMenuClick(R.id.action_cart);
        CartOverviewActivity.start(this);
    }

    public void onHomeSelected() {
        trackMenuClick(R.id.action_home);
        returnToHome();
    }

    /**
     * Runs when a page has finished loading. It hides the progress bar, records the URL, writes
     * the tracking state into localStorage, and re-evaluates the menu so onPrepareOptionsMenu can
     * hide the cart on checkout pages.
     */
    @Override
    public void onPageReady() {
        markHybridApp();
        zappWebview.getProgressBar().setVisibility(View.GONE);
        currentUrl = zappWebview.getUrl();
        storePageTrackingState();
        if (currentUrl != null) {
            PageType pageType = urlRouter.getPageType(currentUrl);
            // Order data is read 3000 ms later through HybridAppScripts, and finishTracked blocks
            // any repeat purchase log for this instance.
            if (pageType == PageType.CHECKOUT_FINISH && ! finishTracked) {
                HybridAppScripts.waitAndReadOrderData(zappWebview.getWebView(), BaseWebActivity::trackOrder);
                finishTracked = true;
            }
            invalidateOptionsMenu();
            // Unlike the block above, this runs every time the finish page becomes ready: it runs
            // the cohort scripts and schedules the rate prompt for 3000 ms later.
            if (urlRouter.getPageType(currentUrl) == PageType.CHECKOUT_FINISH) {
                HybridAppScripts.trackCohortFinish(zappWebview, currentUrl);
                appFinishTracker.withActivity(this);
                appFinishTracker.showDelayed(3000L);
            }
        }
    }

    /**
     * Opens the URL exactly as given with ACTION_VIEW. Unlike handleDownload, it adds no scheme.
     */
    @Override
    public void openExternal(String url) {
        Uri resultUri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, resultUri));
    }

    /**
     * Logs begin-checkout on every start of a checkout overview or preview page, so a reload logs
     * it again.
     */
    @Override
    public void onPageStarted(String url) {
        final PageType pageType = urlRouter.getPageType(url);
        markHybridApp();
        if (pageType == PageType.CHECKOUT_OVERVIEW || pageType == PageType.CHECKOUT_PREVIEW) {
            AnalyticsTracker.logBeginCheckout();
        }
    }

    @Override
    public void onUrlOpened(final String url) {
        // WebUtil decides whether the URL belongs outside the app. Only when it returns false is
        // the URL loaded here.
        if (!WebUtil.INSTANCE.openExternalLink(this, url, contextConfigController.getContextConfig())) {
            zappWebview.loadUrl(url);
        }
    }

    /**
     * eventId is dereferenced, so it must be non-null. A feedback or stock-reminder success marker
     * returns RESULT_OK to the caller, and being on the picture-upload page just closes the
     * screen. Any other event opens the product detail screen.
     */
    @Override
    public void onEventTracked(final String eventSection, final String eventName, final String eventId, final String url) {
        if (eventId.contains("feedbackThanks=true") || eventId.contains("stockReminderThanks=true")) {
            Intent intent = new Intent();
            intent.putExtra("isWebFeedbackSuccess", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (this.urlRouter.isPictureUploadPath(this.zappWebview.getUrl())) {
            finish();
        } else {
            ProductDetailActivity.start(this, eventSection, eventName, eventId, url);
        }
    }

    @Override
    public void updateCartBadgeCount(final int count) {
        if (badgeView != null) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 100) {
            chromeClient.handleActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            // Request 222 is the SSO login started in onConsentChanged. On success the page that
            // asked for login is loaded and the pending URL is cleared.
            if (requestCode == 222) {
                if (zappWebview != null && interceptedLoginUrl != null) {
                    zappWebview.loadUrl(interceptedLoginUrl);
                    interceptedLoginUrl = null;
                }
            }
        } else if (resultCode == 79235) {
            // Result code 79235 is handled for any request code: it drops the pending login and
            // loads the register path under baseUrl.
            interceptedLoginUrl = null;
            if (zappWebview != null) {
                zappWebview.loadUrl(baseUrl + contextConfigController.getContextConfig().getWebsite().getPaths().getRegister());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled login reloads the page. When the web view reports no original URL the
            // screen finishes; otherwise it stays and the pending login URL is dropped.
            if (requestCode == 222) {
                if (zappWebview != null) {
                    zappWebview.getWebView().reload();
                    if (zappWebview.getWebView().getOriginalUrl() == null) {
                        finish();
                    } else {
                        interceptedLoginUrl = null;
                    }
                }
            } else {
                // Cancelling any other request closes this screen. A RESULT_OK for any request
                // other than 222 does nothing here.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Order matters here. Injection runs before super so the injected fields exist, UrlUtil is
     * configured before getBaseUrl3 is read, the layout is set before findViewById, and both
     * clients and the bridges are attached before the first loadUrl.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        UrlUtil.Companion.configure(this, contextConfigController.getContextConfig());
        UserSession.getInstance().init(userSession, contextConfigController.getContextConfig(), countryUtil);
        setContentView(R.layout.activity_base_webview);
        WebUtil.INSTANCE.setWebCookies(this.countryUtil.getCurrentCountry().getDomain());
        setupToolbar();
        if (savedInstanceState != null) {
            // Restores the pending login URL, so a recreated screen still reloads it after the
            // login result arrives.
            interceptedLoginUrl = savedInstanceState.getString("interceptedLoginUrl");
        }
        UrlUtil.Companion companion = UrlUtil.Companion;
        this.baseUrl = companion.getBaseUrl3();
        WebUtil.INSTANCE.syncMarketingCloudId(this.baseUrl);
        this.urlRouter = PageRouter.getOrCreate(contextConfigController.getContextConfig());
        this.zappWebview = findViewById(R.id.base_zapp_webview);
        this.chromeClient = new FullscreenChromeClient(this, this);
        this.zappWebview.setCustomWebChromeClient(chromeClient);
        AppWebViewClient webviewClient = new AppWebViewClient(this.userSession, this.urlRouter, this, this, this, this);
        this.zappWebview.setCustomWebviewClient(webviewClient);
        // The same bridge type is exposed to the page under two names, "android" and
        // "belvevelApp", with a separate instance for each.
        this.zappWebview.getWebView().addJavascriptInterface(new WebBridge(this, this, userSession),
            "android");
        this.zappWebview.getWebView().addJavascriptInterface(new WebBridge(this, this, userSession),
            "belvevelApp");
        this.zappWebview.getWebView().setDownloadListener(this::handleDownload);
        if (getIntent().getStringExtra("WEB_URL") != null) {
            webUrl = getIntent().getStringExtra("WEB_URL");
            if (webUrl.contains(contextConfigController.getContextConfig().getWebsite().getPaths().getCustomerPictures())) {
                customerPicturesVisible = true;
            }
            this.zappWebview.loadUrl(webUrl);
            // Sets a preference flag when the launch URL is the newsletter, invitations or
            // bonus-points page. Each check is independent, so one URL can set several flags.
            if (PageRouter.getOrCreate(contextConfigController.getContextConfig()).isNewsletterPage(webUrl)) {
                preferences.edit().putBoolean("NEWSLETTER_WAS_OPENED", true).apply();
            }
            if (PageRouter.getOrCreate(contextConfigController.getContextConfig()).isInvitationsPage(webUrl)) {
                preferences.edit().putBoolean("INVITATIONS_WAS_OPENED", true).apply();
            }
            if (PageRouter.getOrCreate(contextConfigController.getContextConfig()).isBonusPointsPage(webUrl)) {
                preferences.edit().putBoolean("BONUSPOINT_WAS_OPENED", true).apply();
            }
        }
        // Created last. onResume calls refreshCart after onCreate, so the loader already exists by
        // then.
        cartLoader = new CartApi(countryUtil.getCurrentCountry().getId(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_view_menu_items, menu);
        final MenuItem home = menu.findItem(R.id.action_home);
        home.setVisible(true);
        home.setOnMenuItemClickListener(this::onHomeMenuClicked);
        menu.findItem(R.id.action_photo).setVisible(customerPicturesVisible);
        // findItem returns null when the menu has no such item, hence the check.
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(true);
        }
        RelativeLayout cartBadgeLayout = (RelativeLayout) menu.findItem(R.id.action_cart).getActionView();
        badgeView = cartBadgeLayout.findViewById(R.id.badge_view);
        cartBadgeLayout.setOnClickListener(this::onCartMenuClicked);
        updateCartBadge();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        trackMenuClick(itemId);
        if (itemId == android.R.id.home) {
            handleBackNavigation();
        } else if (itemId == R.id.action_photo) {
            onUrlOpened(UrlUtil.Companion.getPictureUploadUrl(webUrl));
        } else if (itemId == R.id.action_search) {
            SearchHomeActivity.launch(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackPageView();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cart = menu.findItem(R.id.action_cart);
        boolean isCheckout = PageRouter.isCheckoutUrl(zappWebview.getUrl());
        if (cart != null) {
            cart.setVisible(!isCheckout);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCart();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("interceptedLoginUrl", interceptedLoginUrl);
    }

    @Override
    public void onProgress(final int newProgress) {
        markHybridApp();
        if (zappWebview != null) {
            zappWebview.getProgressBar().setProgress(newProgress);
            if (newProgress < 100) {
                zappWebview.getProgressBar().setVisibility(View.VISIBLE);
                zappWebview.getProgressBar().setAlpha(1f);
            } else {
                Animator ah = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
                ah.setTarget(zappWebview.getProgressBar());
                ah.setStartDelay(200);
                ah.setDuration(500);
                ah.start();
            }
        }
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onLoadFailed() {
        showServerErrorDialog(getResources().getString(R.string.dialog_server_error_headline),
            getResources().getString(R.string.dialog_server_error_text));
    }

    @Override
    public void reloadIfPendingLogin() {
        if (this.pendingRefresh) {
            hideErrorDialog();
            hideConnectionErrorDialog();
            this.zappWebview.getWebView().reload();
            this.pendingRefresh = false;
        }
    }

    @Override
    public void markPendingReload() {
        pendingRefresh = true;
    }

    @Override
    public void onConsentChanged(final boolean consent, final String url, final String reason) {
        if (!TextUtils.isEmpty(interceptedLoginUrl)) {
            return;
        }
        interceptedLoginUrl = url;
        SSOLoginActivity.Companion.startForResult(this, consent, reason, 222, this);
    }

    @Override
    public void onCompleted() {
        if (zappWebview != null && webUrl != null) {
            zappWebview.loadUrl(webUrl);
        }
    }

    @Override
    public void onError(final int errorCode, final boolean isOffline) {
        showConnectionErrorDialog(isOffline);
        AnalyticsTracker.logAlertShown(AlertDialogs.ErrorType.CONNECTION_ERROR, String.valueOf(errorCode), isOffline);
    }

    @Override
    public void loadServices() {
        new CustomerProfileTracker().fetchProfile(contextConfigController.getContextConfig().getServices(), userSession, this);
    }

    private void updateCartBadge() {
        updateCartBadgeCount(CartManager.getInstance().getItemCount());
    }

    private void setLocalStorageItem(final String key, final String value) {
        // The script is built by concatenation inside single quotes, and a null value becomes the
        // text null.
        zappWebview.getWebView()
            .evaluateJavascript("window.localStorage.setItem('" + key + "','" + value + "');", null);
    }

    private void trackPageView() {
        // The screen name is the host and path of currentUrl only when both the launch URL and the
        // current URL are set; otherwise it is "not_applicable".
        PageTracker.updatePageSection("webview");
        PageTracker.updatePageType("webview");
        if (webUrl != null && currentUrl != null) {
            PageTracker.updateScreenName(UrlUtil.Companion.getHostAndPath(currentUrl));
        } else {
            PageTracker.updateScreenName("not_applicable");
        }
    }

    private void setupToolbar() {
        // The toolbar's first child, if any, goes home on click and gets 24 px of vertical
        // padding. Up is enabled so the back arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        final Toolbar toolbar = findViewById(R.id.base_webview_toolbar);
        final View childView = toolbar.getChildAt(0);
        if (childView != null) {
            childView.setOnClickListener(this::onToolbarChildClicked);
            final int horizontalPadding = 0;
            final int verticalPadding = 24;
            childView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showServerErrorDialog(final String title, final String message) {
        // Skipped while the activity is finishing, so no dialog is shown on a closing window.
        if (isFinishing()) {
            return;
        }
        errorDialog = AlertDialogs.showTitledDialog(this, title, message, this::onErrorDialogDismissed);
        errorDialog.show();
    }

    private void showConnectionErrorDialog(final boolean isOffline) {
        // Retry reloads the launch URL. Declining closes the screen only when the device is
        // online, so offline the user stays on the page.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialogs.DialogCallback callback = new AlertDialogs.DialogCallback() {
            @Override
            public void onPositive() {
                BaseWebActivity.this.onCompleted();
            }

            @Override
            public void onNegative() {
                if (!isOffline) {
                    BaseWebActivity.this.finish();
                }
            }
        };
        connectionErrorDialog = AlertDialogs.showRetryDialog(this, R.string.dialog_connection_error_headline,
            R.string.dialog_connection_error_text, callback);
        connectionErrorDialog.show();
    }

    private void onToolbarChildClicked(final View view) {
        returnToHome();
    }

    private void onErrorDialogDismissed(final DialogInterface dialog, final int selectedButton) {
        finish();
    }
}
