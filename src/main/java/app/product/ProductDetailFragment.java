/*
 * Shows one product's detail page as a dialog fragment. onCreate reads the product fields from the
 * arguments, onCreateView builds a ProductDetailView with three tabs, and actions from that view,
 * the tabs and the login flow are tracked and then passed on to a ProductPagePresenter. The
 * presenter is built once, on the first getPresenter call, from the fields and view held at that
 * moment, so onCreate and onCreateView must run first. currentTab and trackingEnabled are static,
 * so every instance shares them.
 */
package app.product;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.marketing.mobile.MobileCore;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.detail.Picture;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;
import de.belvevel.lib.presentation.pdp.tabs.description.DescriptionFragment;
import de.belvevel.lib.presentation.pdp.tabs.detail.DetailFragment;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.belvevel.lib.presentation.web.ZappVideoWebview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dialog.BaseDialogFragment;
import app.gallery.PhotoPreviewFragment;
import app.ui.NavigationUtils;
import app.ui.ShareHelper;
import app.core.FeatureFlags;
import app.core.CountryStore;
import app.core.UserSettings;
import app.core.PageTracker;
import app.core.AnalyticsTracker;
import app.core.IntentFactory;
import app.core.BonusPointsManager;
import app.media.PageRouter;
import app.media.UrlUtil;
import app.pdp.review.ReviewTabFragment;
import auth.session.SessionManager;
import app.analytics.CustomerProfileTracker;
import app.config.ContextConfigController;
import dagger.android.support.AndroidSupportInjection;

/**
 * Product detail screen. It reads product fields from getArguments(), builds three tabs and hands user
 * actions to a presenter that is created lazily. It also sends page and click tracking.
 */
public class ProductDetailFragment extends BaseDialogFragment implements ProductDetailView.ProductDetailListener, ProductPagePresenter.ProductPageView, DetailFragment.DetailFragmentListener, SSOLoginActivity.SSOLoginListener {
    public String productNumber;
    private String productPath;
    private String productUrl;
    private String productGroupPath;
    /**
     * Sent as "app.origin" in showProduct and passed to the presenter.
     */
    public String trackingOrigin = "normal";

    protected ContextConfigController appConfig;
    protected FeatureFlags dataProvider;
    protected UserSettings services;
    protected CountryStore serviceLocator;
    protected SharedPreferences preferences;
    protected SessionManager userSession;

    private ProductPagePresenter presenter;
    private ProductDetailView view;
    private boolean tabSwitched;
    /**
     * Set to this fragment in onCreate, so the details tab built in buildTabs reports back here;
     * it must be set before onCreateView calls buildTabs.
     */
    DetailFragment.DetailFragmentListener tabListener;
    /**
     * Static, so it is shared by every instance. onCreate resets it, setCurrentTab changes it, and
     * buildTrackingParams, toggleWishlistTracking and showProduct send it as "app.tab".
     */
    public static String currentTab = "details";
    /**
     * It is true only between onResume and onPause. trackClick drops clicks while it is false.
     */
    public static boolean trackingEnabled;

    public static ProductDetailFragment newInstance() {
        return new ProductDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first so the dependency fields can be set before ensurePresenter or any
        // handler reads appConfig and the others.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
        setTabListener(this);
        // Each new screen starts tracking on the details tab, even if an earlier instance left
        // another tab in the shared field.
        currentTab = "details";
        if (getArguments() != null) {
            // This overwrites trackingOrigin, so the "normal" default survives only when getArguments() is
            // null.
            trackingOrigin = getArguments().getString("TRACKING_ORIGIN");
            productNumber = getArguments().getString("SHOP_PRODUCT_NUMBER");
            productGroupPath = getArguments().getString("SHOP_PRODUCT_GROUP_PATH");
            productUrl = getArguments().getString("SHOP_PRODUCT_URL");
            productPath = getArguments().getString("SHOP_PRODUCT_PATH");
        }
    }

    private void setTabListener(DetailFragment.DetailFragmentListener tabListener) {
        this.tabListener = tabListener;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        // The bonus flag is read only once, when the view is built.
        boolean bonus = BonusPointsManager.Companion.isBonusBoxEnabled();
        // The field keeps this view because ensurePresenter hands it to the presenter. The first
        // getPresenter call comes from onResume, after onCreateView has set it.
        view = new ProductDetailView(inflater, container, getActivity(), getChildFragmentManager(), buildTabs(tabListener), this, productNumber, bonus, dataProvider, PageTracker.getDefaultContextData());
        return view.getRootView();
    }

    private ProductPagePresenter getPresenter() {
        // The presenter is created on the first call and reused after that.
        ensurePresenter();
        return presenter;
    }

    public static void trackClick(String adbClickId, String trackingCode) {
        // Clicks made while the fragment is not between onResume and onPause are dropped and not
        // queued.
        if(ProductDetailFragment.trackingEnabled) {
            MobileCore.trackAction(adbClickId, buildTrackingParams(trackingCode));
        }
    }

    /**
     * Each call builds a new map. For example, code ";123;;;;" on the reviews tab gives
     * app.pagename "app.native_pdp", &&products ";123;;;;" and app.tab "reviews".
     */
    private static Map<String, String> buildTrackingParams(String trackingCode) {
        Map<String, String> params = new HashMap<>();
        params.put("app.pagename", "app.native_pdp");
        params.put("&&products", trackingCode);
        params.put("app.tab", currentTab);
        return params;
    }

    /**
     * Keys 0 to 2 fix the tab order: details, description, reviews. Only the details tab receives
     * getArguments() and the listener.
     */
    private Map<Integer, TabItem> buildTabs(DetailFragment.DetailFragmentListener detailFragmentListener) {
        Map<Integer, TabItem> items = new HashMap<>();

        // New tab fragments are built each time the view is created. The details tab gets the same
        // arguments Bundle this fragment holds.
        DetailFragment detailFragment = DetailFragment.newInstance();
        detailFragment.setArguments(getArguments());
        detailFragment.setListener(detailFragmentListener);
        items.put(0, new TabItem(getActivity().getResources().getString(R.string.pdp_tab_details), detailFragment));
        items.put(1, new TabItem(getActivity().getResources().getString(R.string.pdp_tab_description), DescriptionFragment.newInstance()));

        items.put(2, new TabItem(getActivity().getResources().getString(R.string.pdp_tab_review), ReviewTabFragment.Factory.create()));

        return items;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // this.view is the ProductDetailView from createView, not the View parameter of the same
        // name.
        this.view.setupRecyclerView();
    }

    /**
     * "12345" becomes ";12345;;;;". Null gives "", which callers treat as "track nothing".
     */
    public static String productTrackingId(String productNumber) {
        if (productNumber != null) {
            return ";{pid};;;;".replace("{pid}", productNumber);
        }
        return "";
    }

    /**
     * This goes through trackClick, so it is also dropped when productNumber is null or
     * trackingEnabled is false.
     */
    public static void trackProductClick(String adbClickId, String productNumber) {
        if (productNumber != null) {
            trackClick(adbClickId, ";{pid};;;;".replace("{pid}", productNumber));
        }
    }

    /**
     * Unlike trackClick, this is not gated by trackingEnabled. The same data goes to both trackers
     * under different event names. String.valueOf turns a null Integer into the text "null",
     * giving ";null;;;;".
     */
    public static void toggleWishlistTracking(boolean wishlist, Integer productNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("&&products", ";{pid};;;;".replace("{pid}", String.valueOf(productNumber)));
        params.put("app.pagename", "app.native_pdp");
        params.put("app.tab", currentTab);
        MobileCore.trackAction(wishlist ? "app.pdp.click: add_to_wishlist":"app.pdp.click: remove_from_wishlist", params);
        Bundle bundle = new Bundle();
        bundle.putString("&&products", ";{pid};;;;".replace("{pid}", String.valueOf(productNumber)));
        bundle.putString("app.pagename", "app.native_pdp");
        bundle.putString("app.tab", currentTab);
        AnalyticsTracker.logEvent(wishlist ? "app_menu_click_add_to_saved_products":"app_menu_click_remove_from_saved_products", bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }


    @Override
    public void onBonusClick() {
        // The configured bonus path is made absolute before the web screen opens it.
        String bonusPoints = appConfig.getContextConfig().getWebsite().getPaths().getBonusPoints();
        BaseWebActivity.launch(getContext(), UrlUtil.Companion.toAbsoluteUrl(bonusPoints));
    }

    @Override
    public void onHomeAction() {
        // Nothing is tracked or opened when getActivity() is null or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Home, search, share, gallery, cart and video clicks call MobileCore directly, so
        // trackingEnabled does not gate them.
        String productTrackingId = productTrackingId(productNumber);
        if (!productTrackingId.isEmpty()) {
            MobileCore.trackAction("app.pdp.click: home", buildTrackingParams(productTrackingId));
        }
        NavigationUtils.openHome(getActivity());
    }

    @Override
    public void onSearchAction() {
        // The click is tracked even when getActivity() is null; only the launch is skipped.
        String productTrackingId = productTrackingId(productNumber);
        if (!productTrackingId.isEmpty()) {
            MobileCore.trackAction("app.pdp.click: search", buildTrackingParams(productTrackingId));
        }
        if (getActivity() != null) {
            SearchHomeActivity.launch(getActivity());
        }
    }

    @Override
    public void onShareAction() {
        String productTrackingId = productTrackingId(productNumber);
        if (!productTrackingId.isEmpty()) {
            MobileCore.trackAction("app.pdp.click: share_product", buildTrackingParams(productTrackingId));
        }
        // The URL is read again from the arguments under the same key that onCreate stored in
        // productUrl.
        String shareUrl = getArguments().getString("SHOP_PRODUCT_URL");
        ShareHelper.shareLink(getActivity(), appConfig.getContextConfig(), shareUrl);
    }

    @Override
    public void onImageTapped(int imagePosition) {
        String productTrackingId = productTrackingId(productNumber);
        if (!productTrackingId.isEmpty()) {
            MobileCore.trackAction("app.pdp.click: image_gallery", buildTrackingParams(productTrackingId));
        }
        // This reads the presenter field directly; onResume has already created it through
        // getPresenter.
        ArrayList<Picture> imageData = (ArrayList<Picture>) presenter.getPictures2();
        // The gallery click is tracked even when no preview opens because the list is null or
        // empty.
        if (imageData == null || imageData.isEmpty()) return;
        Bundle args = new Bundle();
        args.putInt("POSITION", imagePosition);
        // The pictures go through the static PictureHolder, and only the start position goes in
        // the arguments.
        PhotoPreviewFragment.PictureHolder.setPictures(imageData);
        DialogFragment photoPreviewFragment = PhotoPreviewFragment.newInstance();
        photoPreviewFragment.setArguments(args);
        photoPreviewFragment.show(getActivity().getFragmentManager(), "SlideShow");
    }

    @Override
    public void onWishListClick() {
        // The presenter flips the wish list state. toggleWishlistTracking is the static helper for
        // wish list tracking.
        getPresenter().toggleWishList();
    }

    @Override
    public void onCartDropDownUpdated(CartDropDownView selectedTab, int NewVal, int OldVal, int selected, double tAdrPrInt, boolean isServer, boolean tAdrLStore, int position) {
        // The parameter order differs from onCartItemChanged: here the price comes before
        // isServer, and the change goes to the presenter's removeFromCart.
        cartDropDownChanged(selectedTab, NewVal, OldVal, selected, tAdrPrInt, isServer, tAdrLStore, position);
    }

    @Override
    public void onCartItemChanged(CartAddRemoveView selectedTab, int NewVal, int OldVal, int selected, boolean isServer, double tAdrPrInt, boolean tAdrLStore, boolean fIsFetch, int fromPosition) {
        // Here isServer comes before the price, and the change goes to the presenter's addToCart.
        addRemoveToCart(selectedTab, NewVal, OldVal, selected, isServer, tAdrPrInt, tAdrLStore, fIsFetch, fromPosition);
    }

    @Override
    public void onCartClicked() {
        String productTrackingId = productTrackingId(productNumber);
        if (!productTrackingId.isEmpty()) {
            MobileCore.trackAction("app.pdp.click: cart", buildTrackingParams(productTrackingId));
        }
        if (getActivity() != null) {
            CartOverviewActivity.start(getActivity());
        }
    }

    @Override
    public void onCustomerPictureClick() {
        if (getActivity() == null) return;
        // Unlike the other toolbar actions, this click is gated by trackingEnabled.
        trackProductClick("app.pdp.click: show_customer_pictures", productNumber);
        PageRouter pageRouter = PageRouter.getOrCreate(appConfig.getContextConfig());
        // The review URL comes from getActivity()'s intent extras, not from getArguments().
        Bundle params = getActivity().getIntent().getExtras();
        // When no review URL can be built from those extras, nothing opens.
        String reviewPageUrl = IntentFactory.INSTANCE.getProductUrlFromBundle(params, pageRouter);
        if (reviewPageUrl != null) {
            BaseWebActivity.launch(getActivity(), reviewPageUrl);
        }
    }

    @Override
    public void onVideoSelected(String videoUrl, int videoPosition) {
        String productTrackingId = productTrackingId(productNumber);
        if (!productTrackingId.isEmpty()) {
            MobileCore.trackAction("app.pdp.click: open_video", buildTrackingParams(productTrackingId));
        }
        Intent intent = new Intent(getActivity(), ZappVideoWebview.class);
        // ZappVideoWebview gets the URL under the "video" extra.
        intent.putExtra("video", videoUrl);
        startActivity(intent);
    }

    @Override
    public void onTabSelected(TabItem tabItem) {
        if (getActivity() == null) return;
        String tabKey = getTabKey(tabItem);
        // The tab is stored before tracking, so the click's own "app.tab" already names the new
        // tab.
        setCurrentTab(tabKey);
        // Once onReviewsCtaClick sets tabSwitched, no later tab selection on this instance is
        // tracked, because nothing shown sets it back.
        if (!tabSwitched) {
            trackProductClick("app.pdp.click: tab_" + tabKey, productNumber);
        }
    }

    /**
     * Tabs are matched by title text. Ingredient and analytical-component titles both map to
     * "ingredients", and any unknown title falls back to "details"; for example, the review tab's
     * title gives "reviews".
     */
    public String getTabKey(TabItem tabItem) {
        String tabTitle = tabItem.getTitle();
        String tabKey = "details";
        if(getString(R.string.pdp_tab_details).equals(tabTitle)) {
            tabKey = "details";
        } else if(getString(R.string.pdp_tab_description).equals(tabTitle)) {
            tabKey = "description";
        } else if(getString(R.string.pdp_tab_review).equals(tabTitle)) {
            tabKey = "reviews";
        } else if(getString(R.string.pdp_tab_ingredient).equals(tabTitle) || getString(R.string.pdp_tab_analytical_components).equals(tabTitle)) {
            tabKey = "ingredients";
        } else if(getString(R.string.pdp_tab_feeding_guide).equals(tabTitle)) {
            tabKey = "feeding_guide";
        }
        return tabKey;
    }

    public void setCurrentTab(String currentTab) {
        // This writes the static field through an instance reference, so it changes the tab that
        // every instance reports.
        this.currentTab = currentTab;
    }

    @Override
    public void onReviewsCtaClick() {
        tabSwitched = true;
    }

    @Override
    public void onNavigationBack() {
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showError() {
        showServerErrorAndFinish();
    }

    public void loadProductData() {
        // onResume calls this after loadCart, so the presenter already exists.
        getPresenter().refreshOnResume();
    }

    @Override
    public void promptLogin() {
        if(getActivity() != null) {
            // This fragment is passed as the SSO listener, so onLoginFlowStarted below finishes
            // the hosting activity once the flow begins.
            SSOLoginActivity.Companion.start(getActivity(), "native_pdp", this);
        }
    }

    @Override
    public boolean isLoggedIn() {
        // A missing session counts as logged out.
        return userSession != null && userSession.isLoggedIn();
    }

    @Override
    public void onLoginFlowStarted() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    // A result code of -1 means the started activity finished successfully
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        // Each request code has its own handler. Any other code, or a result other than -1, is
        // ignored.
        if (requestCode == 1001 && resultCode == -1) {
            onLoginSuccess();
        }
        else if (requestCode == 1357 && resultCode == -1) {
            onCartUpdated();
        }
        else if (requestCode == 1358 && resultCode == -1) {
            onSomeResult();
        }
    }

    public void onSomeResult() {
        // Handles request 1358 by asking the presenter to restore its saved product.
        getPresenter().restoreSavedProduct();
    }

    public void onLoginSuccess() {
        // After a successful login for request 1001, the wish list state is set to true.
        getPresenter().updateWishListState(true);
    }

    public void onCartUpdated() {
        // Request 1357 toggles the wish list through the presenter, the same call a wish list
        // click makes.
        getPresenter().toggleWishList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // trackingEnabled turns true here and false in onPause. Actions sent through trackClick are
        // dropped outside that window.
        getPresenter().loadCart();
        // The flag turns on only after loadCart has created the presenter through getPresenter.
        ProductDetailFragment.trackingEnabled = true;
        loadProductData();
    }

    @Override
    public void fetchCustomerProfile() {
        // A new tracker is made on each call, and it uses the configured services, the session and
        // the current activity.
        CustomerProfileTracker profileTracker = new CustomerProfileTracker();
        profileTracker.fetchProfile(appConfig.getContextConfig().getServices(), userSession, getActivity());
    }

    private void ensurePresenter() {
        if (presenter == null) {
            // The constructor takes the fields as they stand now. Later changes to productNumber,
            // view or trackingOrigin do not reach the existing presenter, and appConfig must
            // already be set.
            presenter = new ProductPagePresenter(getActivity(), productNumber, view, productPath, productUrl, productGroupPath, this, appConfig.getContextConfig(), services, serviceLocator, preferences, dataProvider, trackingOrigin);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This closes the window in which trackClick sends anything.
        ProductDetailFragment.trackingEnabled = false;
    }

    public void cartDropDownChanged(CartDropDownView library, int NewVal, int OldVal, int selected, double tAdrPrInt, boolean isServer, boolean tAdrLStore, int position) {
        // The dropdown change goes to removeFromCart with the price before isServer.
        getPresenter().removeFromCart(library, NewVal, OldVal, selected, tAdrPrInt, isServer, tAdrLStore, position);
    }

    public void addRemoveToCart(CartAddRemoveView library, int NewVal, int OldVal, int selected, boolean isServer, double tAdrPrInt, boolean tAdrLStore, boolean fIsFetch, int fromPosition) {
        // The add/remove change goes to addToCart with isServer before the price.
        getPresenter().addToCart(library, NewVal, OldVal, selected, isServer, tAdrPrInt, tAdrLStore, fIsFetch, fromPosition);
    }

    @Override
    public void showProduct(ProductDetailModel productDataModel) {
        // With getContext() null, no page state is tracked.
        if (getContext() == null) return;
        // The orientation context data is the base map, and the product fields are added to it.
        Map<String, String> trackingData = PageTracker.getOrientationContextData(getContext());
        // The product string and event names come from the product model priced in the configured
        // currency.
        ProductTracking2 productTracking = new ProductTracking2(productDataModel, appConfig.getContextConfig().getCurrency());
        trackingData.put("&&products", productTracking.buildTrackingString());
        trackingData.put("&&events", productTracking.getEventNames());
        trackingData.put("app.pagename", "app.native_pdp");
        trackingData.put("app.tab", currentTab);
        trackingData.put("app.origin", trackingOrigin);
        trackingData.put("app.page.section", "shop");
        trackingData.put("app.page.pagetype", "product detail");
        trackingData.put("app.page.isShop", "yes");
        // Subsection keys are derived from productPath before the state is sent.
        PageTracker.putSubsections(trackingData, productPath);
        PageTracker.trackState("app.native_pdp", trackingData);
    }

    @Override
    public void showMessage(String pdpProductAddedMessage) {
        // The message text is put where the product id goes, so "X" becomes ";X;;;;". Like other
        // trackClick calls, it is dropped outside onResume and onPause.
        trackClick("app.pdp.click: compared_product", ";{pid};;;;".replace("{pid}", pdpProductAddedMessage));
    }
}
