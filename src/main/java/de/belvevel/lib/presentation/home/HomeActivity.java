/*
 * Runs the home screen: a toolbar with a cart badge and a search entry, a drawer run by
 * SideMenuPresenter, and up to three tabs (native home, categories, and pet profile when enabled)
 * whose containers are shown one at a time. onCreate builds the toolbar and drawer and asks
 * HomeContentManager for content; the tabs are only created in onContentDownloadCompleted, so
 * tabLayout and tabContainerIds stay null until then. Each onResume requests fresh bonus points,
 * cart count and wishlist badge, and records page state. Logout loads the site's logout path in a
 * hidden web view; once that view reaches the home page, it ends the native session and resets the
 * screen.
 */
package de.belvevel.lib.presentation.home;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import search.SearchRepository;

import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.tabs.TabLayout;

import de.bitiba.R;
import de.belvevel.lib.api.model.bonuspoints.BalanceResponse;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.PathsObject;
import de.belvevel.lib.api.model.contextapi.Social;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.contentful.featureintroduction.FeatureIntroductionContentManager;
import de.belvevel.lib.presentation.contentful.featureintroduction.FeatureIntroductionDialog;
import de.belvevel.lib.presentation.contentful.home.HomeContentManager;
import de.belvevel.lib.presentation.home.onetrust.ConsentManagementActivity;
import de.belvevel.lib.presentation.home.referfriend.ReferFriendActivity;
import de.belvevel.lib.presentation.cytevik.CyteVikActivity;
import de.belvevel.lib.presentation.profile.ProfileActivity;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.belvevel.lib.presentation.settings.SettingsActivity;
import de.belvevel.lib.presentation.dalsarex.leveltwo.LevelTwoActivity;
import de.belvevel.lib.presentation.telvovik.TelvoVikActivity;
import de.belvevel.lib.presentation.web.ZappWebview;
import de.belvevel.lib.presentation.wishlist.WishListActivity;
import de.belvevel.lib.ui.DeepLinkingActivity;
import de.belvevel.lib.ui.util.SideMenuPresenter;

import app.home.NativeHomeFragment;
import app.home.NativeHomePresenter;
import app.petprofile.PetHomeFragment;
import dalsarex.CategoriesFragment;
import app.device.ConsentManager;
import app.injection3.AustrianShopDialog;
import app.injection3.BaseDialogActivity;
import app.injection3.LanguageDialog;
import media.ContentManager;
import app.media.PageRouter;
import app.media.UrlUtil;
import app.core.AnalyticsTracker;
import app.core.HttpClientFactory;
import app.core.IntentFactory;
import app.core.JwtToken;
import app.core.NotificationHelper;
import app.core.PageTracker;
import app.core.ProductListLoader;
import app.core.PushNotifications;
import app.notification.permission.PnsPermissionDialog;
import app.ui.PetTypes;
import auth.session.SessionManager;
import api.BonusPointsClient;
import app.cart.CartApi;
import app.cart.CartManager;
import account.UserSession;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the drawer, content-download and feature-introduction callbacks through the implemented
 * listener interfaces, so the presenter and the content managers report back into the overridden
 * methods below rather than holding their own UI.
 */
public class HomeActivity extends BaseDialogActivity
        implements SideMenuPresenter.MenuListener, ContentManager.DownloadListener, HomeContentManager.HomeContentListener,
        FeatureIntroductionContentManager.FeatureIntroductionListener {
    /**
     * Set once the feature introduction has been shown; it is not shown again.
     */
    private static final String KEY_FEATURE_INTRODUCTION_SHOWN = "feature_introduction_shown";
    /**
     * Set only when setupTabFragment builds the home tab, so it is null until content has
     * downloaded; every caller checks for null first.
     */
    private NativeHomeFragment homeFragment;
    /**
     * Stays null when the pet profile feature is off, because setupTabs then never builds that
     * tab.
     */
    private PetHomeFragment petHomeFragment;
    private ProgressDialog logoutDialog;
    /**
     * Created in initViews, before onResume can run refreshHomeData, so badge and user-name
     * updates routed through it find it in place.
     */
    protected SideMenuPresenter cartPresenter;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    /**
     * Kept from onCreate because the tabs are built later, in setupTabs after the content
     * download, which is where the previously selected tab is restored from it.
     */
    private Bundle savedState;
    /**
     * Written from outside through HomeFragmentSetter and may be null; onCreate and resetHomeState
     * only call initSearchApi when it has been set.
     */
    SearchRepository contentHandler;

    @SuppressLint("CheckResult")
    private void handleNotificationSettingsLink() {
        // Passing the activity to each listener scopes the callbacks to this activity's lifecycle
        // in the Play services task API, so they are not delivered to a stopped screen.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(@Nullable PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                // For a link whose path ends in /notificationSettings the last
                                // segment is "notificationSettings"; a trailing query does not
                                // change it.
                                String path = deepLink.getLastPathSegment();
                                if ("notificationSettings".equals(path)) {
                                    showNotificationSettings();
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Adds one tab for the given container and puts its fragment there. A fragment the
     * FragmentManager already holds in that container (after recreation) is reused; otherwise a
     * new one is created, so rotation does not stack a second copy.
     */
    private void setupTabFragment(int containerViewId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(containerViewId);
        // The tab's tag names which container it shows, while its position in tabLayout is what
        // tabContainerIds is indexed by.
        if (containerViewId == R.id.native_home_fragment_container) {
            TabLayout.Tab tabNativeHome = tabLayout.newTab();
            tabNativeHome.setTag("tab_home");
            tabNativeHome.setText(R.string.tab_title_home);
            tabLayout.addTab(tabNativeHome);
            if (fragment == null) {
                fragment = NativeHomeFragment.Companion.newInstance();
            }
            homeFragment = (NativeHomeFragment) fragment;
        } else if (containerViewId == R.id.category_fragment_container) {
            TabLayout.Tab tabCategory = tabLayout.newTab();
            tabCategory.setTag("tab_category");
            tabCategory.setText(R.string.tab_title_category);
            tabLayout.addTab(tabCategory);
            if (fragment == null) {
                fragment = CategoriesFragment.Companion.newInstance();
            }
            Fragment categories = (CategoriesFragment) fragment;
            Bundle bundle = new Bundle();
            // Flags the category list as shown inside home; the argument is set on reused
            // fragments as well as new ones.
            bundle.putBoolean("isHome", true);
            categories.setArguments(bundle);
        } else if (containerViewId == R.id.petProfile_fragment_container) {
            TabLayout.Tab tabPetProfile = tabLayout.newTab();
            tabPetProfile.setTag("tab_mypet");
            tabPetProfile.setText(R.string.tab_title_petprofile);
            tabLayout.addTab(tabPetProfile);
            if (fragment == null) {
                fragment = PetHomeFragment.Companion.newInstance();
            }
            petHomeFragment = (PetHomeFragment) fragment;

        }
        // commitAllowingStateLoss is used because this runs from an asynchronous content callback
        // that can arrive after the state has been saved; a finishing activity gets no transaction
        // at all.
        if (!isFinishing()) {
            fm.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Loads the user session off the main thread, parses its token, and on the main thread writes
     * the token's email into the drawer as the user name. The weak reference keeps the task from
     * holding a destroyed activity alive, and the result is dropped if the activity is gone or
     * finishing.
     */
    private static class BadgeLoadTask extends AsyncTask<Void, Void, JwtToken> {
        private final WeakReference<HomeActivity> activityRef;

        public BadgeLoadTask(HomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private JwtToken loadBadgeData() {
            UserSession user = UserSession.getInstance();
            try {
                // An IOException from load is ignored; the token is then read from whatever
                // session state is already in memory.
                user.load();
            } catch (IOException e) {
            }
            return JwtToken.fromToken(user.getToken());
        }

        @Override
        protected JwtToken doInBackground(Void... voids) {
            return loadBadgeData();
        }

        @Override
        protected void onPostExecute(JwtToken jwtToken) {
            HomeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            activity.cartPresenter.updateUserName(jwtToken.getEmail());
        }
    }

    /**
     * Builds analytics parameters, optionally starting from the shared context data, for the currently selected tab.
     *
     * @return A map of parameters or null if the underlying tab layout hasn't been loaded yet.
     */
    @Nullable
    private Map<String, String> buildAnalyticsParams(@NonNull Context context, boolean withContext) {
        // Returns null before setupTabs has run, so callers skip tracking instead of indexing a
        // missing tabContainerIds.
        if (tabLayout != null) {
            Map<String, String> data;
            if (withContext) {
                data = PageTracker.getOrientationContextData(context);
            } else {
                data = new HashMap<>();
            }
            // The selected tab position indexes tabContainerIds; for example position 1 gives the
            // category container, which yields app.tab=categories and pagetype category, plus
            // isShop and the "/home/home(tab)" subsection only when withContext is true.
            int currentTab = tabContainerIds[tabLayout.getSelectedTabPosition()];
            if (currentTab == R.id.native_home_fragment_container) {
                data.put("app.tab", "native_home");
                data.put("app.page.section", "homepage");
                data.put("app.page.pagetype", "homepage");
                // The home tab always sets its subsections to null, whether or not context data
                // was requested.
                PageTracker.putSubsections(data, null);
            } else if (currentTab == R.id.category_fragment_container) {
                data.put("app.tab", "categories");
                data.put("app.page.section", "homepage");
                data.put("app.page.pagetype", "category");
                data.put("app.page.categorylevel", "category level 1");
                if (withContext) {
                    data.put("app.page.isShop", "yes");
                    PageTracker.putSubsections(data, "/home/home(tab)");
                }
            } else if (currentTab == R.id.petProfile_fragment_container) {
                data.put("app.page.section", "homepage");
                data.put("app.page.pagetype", "pet profile");
                data.put("app.tab", "pethome");
                if (withContext) {
                    PageTracker.putSubsections(data, "/petprofile/home");
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Filled in setupTabs; tab position i corresponds to tabContainerIds[i]. This holds even with
     * the pet profile tab skipped, because that tab is last, so positions 0 and 1 still map to
     * home and categories.
     */
    int[] tabContainerIds;

    /**
     * Shows the logout notice and hides it again 5500 ms later on the thread that called this
     * method.
     */
    private void showFeedbackBanner() {
        setFeedbackBannerVisible(true);
        new Handler().postDelayed(this::hideFeedbackBanner, 5500L);
    }


    /**
     * Maps drawer string-resource ids to the social URLs from the context config. With no social
     * block the map is empty, so onMenuItemSelected's containsKey check falls through to the other
     * branches.
     */
    private HashMap<Integer, String> getSocialLinks() {
        HashMap<Integer, String> menuItems = new HashMap<>();
        ContextConfig contextConfig = contextConfigController.getContextConfig();
        Social social = contextConfig.getWebsite().getSocial();

        if (social != null) {
            menuItems.put(R.string.social_instagram, social.getInstagram());
            menuItems.put(R.string.social_facebook, social.getFacebook());
            menuItems.put(R.string.social_twitter, social.getTwitter());
            menuItems.put(R.string.social_youtube, social.getYoutube());
        }

        return menuItems;
    }

    /**
     * Maps drawer string-resource ids to site paths from the context config. These paths are made
     * absolute in onMenuItemSelected via toAbsoluteUrl. Because they share the id space of the
     * menu ids, a configured path takes precedence over any later branch for the same id.
     */
    private HashMap<Integer, String> getMenuLinks() {
        HashMap<Integer, String> menuItems = new HashMap<>();
        ContextConfig contextConfig = contextConfigController.getContextConfig();
        PathsObject paths = contextConfig.getWebsite().getPaths();

        menuItems.put(R.string.menu_item_bonuspoints, paths.getBonusPoints());
        menuItems.put(R.string.menu_item_service, paths.getService());
        menuItems.put(R.string.menu_item_news_letter, paths.getNewsletter());
        menuItems.put(R.string.menu_item_imprint, paths.getImprint());

        // The contact entry points to the help-center URL when the config provides one, otherwise
        // to the site's contact path.
        if (hasZendeskHelpCenter()) {
            menuItems.put(R.string.menu_item_contact, contextConfig.getServices().getZendeskHelpCenter());
        } else {
            menuItems.put(R.string.menu_item_contact, paths.getContact());
        }
        return menuItems;
    }


    private void hideFeedbackBanner() {
        feedbackBanner.setVisibility(View.GONE);
    }

    private View feedbackBanner;
    private TextView cartBadgeView;
    private TextView feedbackMessage;
    private View feedbackDivider;

    /**
     * Becomes true after the first ProductListLoader result. Until then, fetchCartIfLoggedIn fills
     * the wishlist badge from the cached saved ids so it is not empty while loading.
     */
    boolean cartLoaded;
    private CartApi cartRepository;

    /**
     * Callback passed to ProductListLoader; the wishlist badge count is the number of saved
     * product ids in contextStore at that moment.
     */
    private void onCartLoaded() {
        cartLoaded = true;
        int wishlistSize = contextStore.getSavedProductIds().size();
        cartPresenter.updateWishListBadge(wishlistSize);
        updateCartBadge();
    }

    /**
     * Records the click and then routes through onMenuItemSelected, so the toolbar cart and any
     * menu entry with the same id open the cart the same way.
     */
    private void onCartClicked(View view) {
        final int favoriteItemId = R.id.home_action_cart;
        trackMenuClick(favoriteItemId);
        onMenuItemSelected(favoriteItemId);
    }

    /**
     * Opens search first, then sends a click action built without the shared context data; no
     * action is sent before the tabs exist.
     */
    private void onSearchClicked(View view) {
        SearchHomeActivity.launch(HomeActivity.this);
        Map<String, String> analyticsParams = buildAnalyticsParams(this, false);
        if (analyticsParams != null) {
            MobileCore.trackAction("app.click: search_bar", analyticsParams);
        }
    }

    /**
     * Reset home page state.
     */
    public void resetHomeState() {
        // Reset drawer
        cartPresenter.refreshDrawer();
        // Zeroes the drawer's rewards and wishlist badges. updateCartBadge then takes its
        // logged-in or logged-out branch from the session state at this moment.
        cartPresenter.updateRewardsBadge(0);
        cartPresenter.updateWishListBadge(0);

        updateCartBadge();

        // The banner text is the logout notification message set in setFeedbackBannerVisible.
        showFeedbackBanner();

        // Clears the stored inferred pet type for this context.
        PetTypes.clearInferredPetType(this);

        if (contentHandler != null) {
            contentHandler.initSearchApi();
        }
        if (homeFragment != null) {
            homeFragment.updateNativeHome();
            homeFragment.refreshContent();
        }
        if (petHomeFragment != null) {
            petHomeFragment.initPresenter();
        }
    }

    /**
     * Starts a fresh home intent and finishes this instance. Passing 0, 0 to
     * overridePendingTransition suppresses the switch animation, so the reload does not look like
     * a new screen opening.
     */
    private void restartHome() {
        Intent intent = IntentFactory.INSTANCE.createHomeIntent(HomeActivity.this, null);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void openUrlInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void showNotificationSettings() {
        // Opens the system notification settings through NotificationHelper's static openSettings.
        new NotificationHelper(getBaseContext());
        NotificationHelper.openSettings(this);
    }

    /**
     * The order matters: the toolbar must exist before cartBadgeView is used, and the drawer
     * presenter and CartApi (for the current country) must exist before onResume refreshes them.
     * The consent check then decides which startup screens appear.
     */
    private void initViews() {
        setupToolbar();

        feedbackBanner = findViewById(R.id.ui_feedback_banner);
        feedbackMessage = findViewById(R.id.tv_ui_feedback_message);
        feedbackDivider = findViewById(R.id.ui_feedback_divider);
        logoutWebView = findViewById(R.id.hidden_web_logout_web_view);

        // Initialize drawer
        cartPresenter = new SideMenuPresenter(this, this, session.getAccessToken(), countryUtil,
                contextConfigController.getContextConfig(), userSettings, contextStore, preferences);
        cartPresenter.setupDrawer();

        // Initialize cart
        cartRepository = new CartApi(countryUtil.getCurrentCountry().getId(), this);

        // On one create, either the consent screen or the language dialog and the feature
        // introduction (until it has been shown once) are shown, never both.
        if (ConsentManager.initIfRequired(this, userSettings, countryUtil)) {
            ConsentManagementActivity.start(this);
        } else {
            LanguageDialog.showIfNeeded(this, getSupportFragmentManager(), countryUtil);
            // The shown flag is only written when non-empty content arrives
            // (onFeatureIntroductionContentDownloadCompleted), so an empty or failed download is
            // retried on the next create. Content is requested in the site's hyphenated
            // language-region.
            if (!preferences.getBoolean(KEY_FEATURE_INTRODUCTION_SHOWN, false)) {
                new FeatureIntroductionContentManager(this).loadFeatureIntroductionContent(
                        contextConfigController.getContextConfig().getWebsite().getLanguageRegionWithHyphen());
            }
        }
    }

    /**
     * Runs on every resume. The badge first shows CartManager's cached count, then refreshCart
     * replaces it asynchronously with the server's count. The two dialogs each decide for
     * themselves whether to appear.
     */
    private void refreshHomeData() {
        refreshBonusPoints();
        setCartBadgeCount(CartManager.getInstance().getItemCount());
        refreshCart();
        updateCartBadge();
        fetchCartIfLoggedIn();
        AustrianShopDialog.showIfNeeded(HomeActivity.this, getSupportFragmentManager(), countryUtil);
        PnsPermissionDialog.showIfNeeded(this, getSupportFragmentManager());
    }

    /**
     * Only for logged-in users: loads the saved products and, until the first load completes,
     * shows the cached saved-id count on the wishlist badge at once.
     */
    private void fetchCartIfLoggedIn() {
        if (session.isLoggedIn()) {
            ProductListLoader productListLoader = new ProductListLoader(
                    this,
                    contextConfigController.getContextConfig(),
                    contextStore,
                    countryUtil
            );

            productListLoader.loadProducts(this::onCartLoaded);
            if (!cartLoaded) {
                cartPresenter.updateWishListBadge(contextStore.getSavedProductIds().size());
            }
        }
    }

    /**
     * Hidden web view used only to run the site's logout page; its WebViewClient is installed by
     * startLogout.
     */
    private ZappWebview logoutWebView;

    /**
     * Builds a non-cancelable progress dialog and a WebViewClient that drive the web logout. Each
     * page start shows the dialog and the toolbar bar; finishing on the home page ends the native
     * session; a main-frame error ends the attempt with an error dialog.
     */
    private void startLogout(WebView webView) {
        logoutDialog = new ProgressDialog(HomeActivity.this, android.R.style.Theme_Material_Light_Dialog);
        logoutDialog.setCancelable(false);
        logoutDialog.setIndeterminate(true);
        logoutDialog.setMessage(getResources().getString(R.string.logout_progress_dialog_message));
        logoutDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Null formats hide the number and percent labels that the horizontal style would
        // otherwise draw under the indeterminate bar.
        logoutDialog.setProgressNumberFormat(null);
        logoutDialog.setProgressPercentFormat(null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Reaching the home page is taken as the web logout having completed; pages
                // finishing elsewhere leave the dialog up and the session untouched.
                if (homeUrlMatcher.isHomePage(url)) {
                    AnalyticsTracker.logWebLogout(true);
                    session.logout(new SessionManager.LogoutListener() {
                        @Override
                        public void onError(String message) {
                            if (logoutDialog.isShowing()) {
                                logoutDialog.dismiss();
                            }
                            showServerError(message);
                        }

                        @Override
                        public void onSuccess() {
                            // On success the screen is reset before the dialog closes; then the
                            // push token is unsubscribed and the context cache is cleared.
                            resetHomeState();
                            if (logoutDialog.isShowing()) {
                                logoutDialog.dismiss();
                            }
                            registerPushToken();
                            contextStore.clearCache();
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                logoutDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (logoutDialog.isShowing()) {
                    logoutDialog.dismiss();
                }
                // Only an error for the page itself ends the logout. For example, a failed image
                // request has a URL different from the view's URL, so it only dismisses the dialog
                // and logs nothing.
                if (request.getUrl().toString().equals(view.getUrl())) {
                    showDialog(R.string.dialog_server_error_headline, R.string.dialog_server_error_text, true);
                    AnalyticsTracker.logWebLogout(false);
                }
            }

        });
    }

    /**
     * startLogout must run first so its client is installed before loading begins. The URL is the
     * base URL with the configured logout path appended.
     */
    public void logout() {
        WebView webView = logoutWebView.getWebView();
        startLogout(webView);
        webView.loadUrl(UrlUtil.Companion.getBaseUrl3() + contextConfigController.getContextConfig().getWebsite().getPaths().getLogout());
    }

    /**
     * Called from onContentDownloadCompleted. The first added tab becomes selected before any
     * listener exists, so on a fresh start no showTab call runs and container visibility stays as
     * the layout inflated it.
     */
    private void setupTabs() {
        tabLayout = findViewById(R.id.home_tab_layout);
        int[] tabLayoutIds = {R.id.native_home_fragment_container, R.id.category_fragment_container, R.id.petProfile_fragment_container};
        this.tabContainerIds = tabLayoutIds;

        for (int id : tabContainerIds) {
            if (id == R.id.petProfile_fragment_container) {
                if (userSettings.isPetProfileEnabled()) setupTabFragment(id);
            } else {
                setupTabFragment(id);
            }
        }

        if (savedState != null) {
            // A saved position with no tab is skipped; for example, position 2 after the pet
            // profile was disabled gives null, and the first tab stays selected.
            final TabLayout.Tab previousSelectedTab = tabLayout.getTabAt(savedState.getInt("CURRENT_TAB_POSITION"));
            if (previousSelectedTab != null) {
                previousSelectedTab.select();
                // showTab is called directly because the selection listener is only added
                // afterwards, so restoring the tab does not fire it.
                showTab(tabContainerIds[savedState.getInt("CURRENT_TAB_POSITION")]);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tabContainerIds[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The cart menu item uses a custom action view, so the click listener sits on that view. The
     * title text opens search.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.home_toolbar);
        toolbar.inflateMenu(R.menu.home_menu);

        MenuItem cartItem = toolbar.getMenu().findItem(R.id.home_action_cart);
        RelativeLayout badge = (RelativeLayout) cartItem.getActionView();
        cartBadgeView = badge.findViewById(R.id.badge_view);
        badge.setOnClickListener(uncheckedView -> onCartClicked(uncheckedView));

        progressBar = findViewById(R.id.toolbarProgressBar);
        TextView tvAppInTitle = findViewById(R.id.tv_tool_bar_app_name);
        tvAppInTitle.setOnClickListener(uncheckedView -> onSearchClicked(uncheckedView));
    }

    private PageRouter homeUrlMatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any logout can start, because the logout client calls it from
        // onPageFinished to spot the home page.
        homeUrlMatcher = PageRouter.getOrCreate(contextConfigController.getContextConfig());

        setContentView(R.layout.view_home_page);
        // Stored before initViews and before content loading, since setupTabs reads it later.
        savedState = savedInstanceState;

        initViews();
        new HomeContentManager(countryUtil.getCurrentCountry().getId(), userSettings, this).loadHomeContent();
        handleNotificationSettingsLink();

        if (contentHandler != null) {
            contentHandler.initSearchApi();
        }

        // A "shouldLogout" extra starts the web logout straight away on create, including
        // re-creates from saved state.
        if (getIntent().getBooleanExtra("shouldLogout", false)) {
            logout();
        }
        // A push or link that opened home hands on its page, which opens as any link does.
        String startUrl = getIntent().getStringExtra("startURL");
        // Only on a fresh create, so a recreated activity does not open the same deep link twice.
        if (savedInstanceState == null && startUrl != null) {
            DeepLinkingActivity.openDeepLink(this, startUrl, false);
        }

    }

    /**
     * The message and divider color are set each time the banner is shown; hiding only changes
     * visibility.
     */
    private void setFeedbackBannerVisible(boolean visible) {
        if (visible) {
            feedbackBanner.setVisibility(View.VISIBLE);
            feedbackMessage.setText(R.string.logout_notification_message);
            feedbackDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.app_primary_medium));
        } else {
            feedbackBanner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHomeData();
        trackHomeView();
        // Replaces the presenter's shown-banner map with an empty one, so banners count as unseen
        // again after each resume.
        NativeHomePresenter.setShownBannerMap(new HashMap<>());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the tabs exist; setupTabs then finds no key and keeps the
        // default tab.
        if (tabLayout != null) {
            outState.putInt("CURRENT_TAB_POSITION", tabLayout.getSelectedTabPosition());
        }
    }

    @SuppressWarnings("checkstyle:MethodLength")
    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        HashMap<Integer, String> menuItems = getMenuLinks();
        HashMap<Integer, String> socialMenuItems = getSocialLinks();

        if (menuItems.containsKey(menuItemId)) {
            String selectedUrl = menuItems.get(menuItemId);
            if (selectedUrl != null) {
                BaseWebActivity.launch(HomeActivity.this, UrlUtil.Companion.toAbsoluteUrl(selectedUrl));
                return true;
            }
        } else if (menuItemId == R.id.home_action_cart) {
            CartOverviewActivity.start(HomeActivity.this);
        } else if (menuItemId == R.string.domain_picker_menu_item) {
            startActivity(IntentFactory.INSTANCE.createDomainPickerIntent(this, countryUtil));
            return true;
        } else if (menuItemId == R.string.menu_item_home) {
            restartHome();
            return true;
        } else if (menuItemId == R.string.menu_item_wish_list) {
            WishListActivity.start(HomeActivity.this);
            return true;
        } else if (menuItemId == R.string.menu_item_telvovik) {
            TelvoVikActivity.start(HomeActivity.this);
            return true;
        } else if (menuItemId == R.string.menu_item_recommend_the_app) {
            IntentFactory.INSTANCE.shareApp(HomeActivity.this);
            return true;
        } else if (menuItemId == R.string.menu_item_shopping_categories) {
            LevelTwoActivity.start(HomeActivity.this);
            return true;
        } else if (socialMenuItems.containsKey(menuItemId)) {
            openUrlInBrowser(socialMenuItems.get(menuItemId));
            return true;
        } else if (menuItemId == R.string.menu_item_account) {
            ProfileActivity.start(this);
            return true;
        } else if (menuItemId == R.string.menu_item_logout) {
            logout();
            return true;
        } else if (menuItemId == R.string.menu_item_invitations && userSettings.isReferFriendEnabled()) {
            ReferFriendActivity.start(HomeActivity.this);
            return true;
        } else if (menuItemId == R.string.menu_item_notifications_and_privacy_settings) {
            SettingsActivity.start(HomeActivity.this);
            return true;
        } else if (menuItemId == R.string.menu_item_in_app_feedback) {
            CyteVikActivity.start(HomeActivity.this);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 333 restarts home whatever the result code is; 1358 and 1357 act only on
        // RESULT_OK, resuming or refreshing the home fragment respectively.
        if (requestCode == 333) {
            restartHome();
        } else if (requestCode == 1358 && resultCode == RESULT_OK) {
            if (homeFragment != null) {
                homeFragment.resumeContent();
            }
        } else if (requestCode == 1357 && resultCode == RESULT_OK) {
            if (homeFragment != null) {
                homeFragment.refreshContent();
            }
        }
        updateCartBadge();
        // delegate
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After the base refresh, a pending refresh is consumed once: the home fragment reloads its
     * content if it exists, otherwise the whole activity restarts. The flag is then cleared.
     */
    @Override
    public void handleStateRefresh() {
        super.handleStateRefresh();
        refreshState();
        if (pendingRefresh) {
            if (homeFragment != null) {
                homeFragment.refreshContent();
            } else {
                restartHome();
            }
            pendingRefresh = false;
        }
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
        pauseTracking();
    }

    @Override
    public void onCompleted() {
        restartHome();
    }

    @Override
    public void onHeaderClicked() {
        // do nothing
    }

    @Override
    public void scrollToTop() {
        // Scrolls the view with id content back to its origin when the layout contains one.
        View contentView = findViewById(R.id.content);
        if (contentView != null) {
            contentView.scrollTo(0, 0);
        }
    }

    /**
     * Does nothing until initViews has created CartApi. A successful, non-empty response updates
     * the shared CartManager first, so the badge then shows the new count, and the home fragment's
     * content is paused.
     */
    public void refreshCart() {
        if (cartRepository != null) {
            cartRepository.getCart(new Callback<CartModel>() {
                @Override
                public void onResponse(
                        Call<CartModel> call,
                        Response<CartModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        CartManager.getInstance().updateCart(response.body());
                        setCartBadgeCount(CartManager.getInstance().getItemCount());
                        if (homeFragment != null) {
                            homeFragment.pauseContent();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CartModel> call, Throwable t) {
                    // The cart badge keeps its last value.
                }
            });
        }
    }

    public boolean hasZendeskHelpCenter() {
        // True only when the config supplies a help-center URL; getMenuLinks uses this to choose
        // the contact link.
        return contextConfigController.getContextConfig().getServices().getZendeskHelpCenter() != null;
    }

    /**
     * Below 100 the bar is shown fully opaque. At 100 or more it fades out after 200 ms over 500
     * ms and is then GONE; for example, 40 shows it and 100 starts the fade. Alpha is reset to 1
     * so the bar reappears after a previous fade.
     */
    public void setLoadingProgress(int percent) {
        progressBar.setProgress(percent);
        if (percent < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setAlpha(1f);
        } else {
            Animator animator = AnimatorInflater.loadAnimator(this, R.animator.fade_out);
            animator.setTarget(progressBar);
            animator.setStartDelay(200);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    /**
     * Exactly the matching container is made visible and the others gone; every switch records a
     * page-state event.
     */
    private void showTab(int containerViewId) {
        for (int id : tabContainerIds) {
            findViewById(id).setVisibility(containerViewId == id ? View.VISIBLE : View.GONE);
        }
        trackHomeView();
    }

    private void trackHomeView() {
        // Uses context data; this does nothing before the tabs exist because buildAnalyticsParams
        // returns null.
        Map<String, String> analyticsParams = buildAnalyticsParams(this, true);
        if (analyticsParams != null) {
            PageTracker.trackState("app.home", analyticsParams);
        }
    }

    /**
     * When a subscription time is stored and a non-empty Firebase token exists, unsubscribes that
     * token for the current config and country; otherwise nothing happens.
     */
    private void registerPushToken() {
        if (PushNotifications.hasSubscriptionTime(this)) {
            String token = PushNotifications.getFirebaseToken(getApplication());
            if (token != null && !token.isEmpty()) {
                PushNotifications.unsubscribe(
                        getApplication(),
                        token,
                        contextConfigController.getContextConfig(),
                        countryUtil
                );
            }
        }
    }

    /**
     * Requests the balance only when the feature is enabled, an endpoint is configured and the
     * user is logged in. A failed call changes nothing.
     */
    private void refreshBonusPoints() {
        if (userSettings.isBonusPointsEnabled()) {
            String endpoint = contextConfigController.getContextConfig()
                    .getServices()
                    .getBonusPointsApi();
            if (endpoint != null && session.isLoggedIn()) {
                BonusPointsClient bonusPointsClient = new BonusPointsClient(
                        endpoint,
                        HttpClientFactory.createClient(HomeActivity.this)
                );
                bonusPointsClient.getBalance().enqueue(new Callback<BalanceResponse>() {
                    /**
                     * Update point balance according to the server's response.
                     *
                     * @param response Result of processing the API request.
                     */
                    @Override
                    public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            final int points = response.body().getBalance().getActive();
                            // A balance of zero or less leaves the rewards badge as it was; only
                            // resetHomeState sets it to 0.
                            if (points > 0) {
                                cartPresenter.updateRewardsBadge(points);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BalanceResponse> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * When logged in, a background BadgeLoadTask writes the token's email into the drawer as the
     * user name; otherwise the drawer gets the session's access token as the user name.
     */
    private void updateCartBadge() {
        if (session.isLoggedIn()) {
            new BadgeLoadTask(this).execute();
        } else {
            cartPresenter.updateUserName(session.getAccessToken());
        }
    }

    @Override
    public void onContentDownloadCompleted() {
        // This is where the tabs first exist, so the page-state event is recorded here as well as
        // on resume.
        setupTabs();
        trackHomeView();
    }

    /**
     * Shows the introduced features in a sheet, once.
     */
    @Override
    public void onFeatureIntroductionContentDownloadCompleted(ArrayList<FeatureIntroductionContentManager.FeatureIntroduction> featureArray) {
        // The flag is written before the dialog is shown. An empty list leaves it unset so the
        // next create tries again, and a finishing activity shows nothing.
        if (!featureArray.isEmpty() && !isFinishing()) {
            preferences.edit().putBoolean(KEY_FEATURE_INTRODUCTION_SHOWN, true).apply();
            new FeatureIntroductionDialog(this).showCouponDialog(featureArray);
        }
    }

    /**
     * Without features to introduce, nothing is shown.
     */
    @Override
    public void onFeatureIntroductionContentDownloadFailed() {
    }

    @Override
    public void setCartBadgeCount(int count) {
        // Null until setupToolbar runs. A count of 0 hides the badge; for example, 3 shows "3".
        if (cartBadgeView != null) {
            cartBadgeView.setText(String.valueOf(count));
            cartBadgeView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
