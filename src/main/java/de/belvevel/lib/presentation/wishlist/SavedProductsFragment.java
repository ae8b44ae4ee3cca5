/*
 * Shows the user's saved products as a paged list. Each row can be opened, selected for deletion
 * or added to the cart, and the toolbar carries a cart badge, a selection toggle and a delete
 * action. The saved ids come from wishListManager and are held in the shared PaginatedProducts
 * object. loadWishList compares them with the ids already held and, when they differ, asks
 * ReviewClient for the next page; the scroll listener asks for later pages the same way. Cart
 * changes go through CartApi, and the outcome is shown on the badge or in a banner that hides
 * itself. onCreate injects the dependencies and onCreateView builds the views and clients, and
 * both must run before onResume, which refreshes the cart and the list.
 */
package de.belvevel.lib.presentation.wishlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.marketing.mobile.MobileCore;

import de.bitiba.R;
import de.belvevel.lib.api.model.cart.CartModel;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.detail.Product;
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel;
import de.belvevel.lib.api.model.recommendation.RecommendationContainer;
import de.belvevel.lib.api.model.recommendation.RecommendationResponse;
import de.belvevel.lib.api.model.settings.StatusResponse;
import de.belvevel.lib.model.PaginatedProducts;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity;
import de.belvevel.lib.presentation.login.SSOLoginActivity;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity;
import de.belvevel.lib.ui.util.AlertDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.dialog.BaseDialogFragment;

import app.ui.BottomSpacingDecoration;
import app.ui.NavigationUtils;
import app.ui.ShareHelper;
import app.ui.TextHighlighter;

import app.core.BonusPointsManager;
import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.HttpClientFactory;
import app.core.FeatureFlags2;
import app.core.PageTracker;
import app.core.ProductListLoader;
import app.core.UserSettings;

import okhttp3.OkHttpClient;

import app.media.UrlUtil;

import app.analytics.CustomerProfileTracker;

import app.cart.errors.CartResponseParser;
import app.cart.errors.CartTracking;

import app.recommendations.RecommendationsController;

import api.RecommendationClient;
import api.ReviewClient;

import auth.session.SessionManager;

import app.config.ContextConfigController;

import app.cart.CartApi;
import app.cart.CartManager;

import dagger.android.support.AndroidSupportInjection;

import retrofit2.Response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Acts as the adapter's listener for row actions and cart changes, and as the listener for the
 * login screen started in onCreateView.
 */
public class SavedProductsFragment extends BaseDialogFragment
        implements WishListAdapter.WishListActionListener, WishListAdapter.CartChangeListener, SSOLoginActivity.SSOLoginListener {

    /**
     * Badge inside the cart menu item's action view. It is found in setupToolbar and filled by
     * updateCartBadge.
     */
    private TextView cartBadgeView;

    /**
     * Shared with the adapter, which is built on this same instance, so changes made here show up
     * on notifyDataSetChanged.
     */
    public PaginatedProducts products;
    private WishListAdapter adapter;

    private View feedbackBanner;
    private TextView feedbackMessage;
    private View feedbackDivider;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread. Both banner methods
     * clear its queue before posting a new hide.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;

    /**
     * Toggles selection mode, and its title switches between select and cancel. It is hidden when
     * the saved list is empty.
     */
    private MenuItem deleteMenuItem;
    /**
     * The delete action, which is visible only while editMode is true.
     */
    private MenuItem deleteButtonItem;

    protected CountryStore clientInfo;
    protected UserSettings wishListManager;
    private RecommendationsController recommendationHelper;
    protected SessionManager userSession;
    private ContextConfig contextConfig;
    private CartApi cartLoader;
    private ReviewClient productRepository;
    protected FeatureFlags trackingHelper;
    protected SharedPreferences sharedPreferences;
    protected ContextConfigController contextConfigProvider;

    /**
     * Flipped only by toggleEditMode, and mirrored into the adapter's selection mode and the
     * delete button's visibility.
     */
    private boolean editMode;
    /**
     * Keeps the login screen from being launched a second time when the view is recreated. The
     * value is restored from the saved state.
     */
    private boolean loginCalled;
    /**
     * Parallel to selectedProducts: each checked product adds its shop identifier, parsed as an
     * Integer, here. These ids are saved and tracked.
     */
    private List<Integer> selectedProductIds = new ArrayList<>();
    private List<Product> selectedProducts = new ArrayList<>();

    private RecyclerView recyclerView;
    private View notificationView;
    private TextView notificationTitle;
    private TextView notificationText;
    private Button reloadButton;


    /**
     * Loads the next page once the last item is on screen. For example, with 5 children visible
     * from position 15 out of 20 items, 5 + 15 >= 20 triggers a load. A position of -1, which
     * means nothing is laid out, is skipped.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // The adapter's loading flag stops repeated scroll events from queuing a second
            // request for the same page.
            if (!adapter.isLoading()) {
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    loadProductDetails(products);
                }
            }
        }
    };

    public static SavedProductsFragment newInstance() {
        return new SavedProductsFragment();
    }

    private void refreshProducts() {
        loadWishList(false);
    }

    /**
     * Asks for the product details of the next ids that PaginatedProducts reports. When it reports
     * none, the method returns before the loading flag is set. The adapter is marked as loading
     * until a callback clears it.
     */
    private synchronized void loadProductDetails(final PaginatedProducts products) {
        List<Integer> nextProductIds = products.nextProductIds();

        if (nextProductIds.isEmpty()) {
            return;
        }
        adapter.setLoading(true);

        productRepository.getProductsWithFeedback(nextProductIds).enqueue(new Callback<ProductListWithFeedbackModel>() {
            @Override
            public void onResponse(Call<ProductListWithFeedbackModel> call, Response<ProductListWithFeedbackModel> response) {
                showList();
                if (response.isSuccessful() && response.body() != null) {
                    List<Integer> productIds = products.getProductIds();

                    // When the product set reports empty, a ProductListLoader is created with the
                    // full id list and asked to prefetch those products before the first page is
                    // applied.
                    if (products.isEmpty()) {
                        ProductListLoader pager = new ProductListLoader(getHostActivity(), contextConfig,
                                wishListManager, clientInfo);
                        pager.prefetchProducts(productIds);
                    }
                    // The page body updates the products and their ratings, in that order. The
                    // adapter sees the change in finishLoading.
                    products.update(response.body());
                    products.setProductRating(response.body());
                } else {
                    if (products == null) {
                        showErrorState(true);
                    } else {
                        // On an unsuccessful response, the raw error body text is handed to the
                        // products. An IOException while reading the text, or a missing error
                        // body, is printed and otherwise ignored.
                        try {
                            String s = response.errorBody().string();
                            products.update(s);
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    PageTracker.trackError("saved_products", "server");
                }
                finishLoading();
            }

            @Override
            public void onFailure(Call<ProductListWithFeedbackModel> call, Throwable t) {
                // On a connection failure the error view replaces the list, and showErrorState
                // also clears the held ids. The loading flag is reset here directly rather than
                // through finishLoading.
                showList();
                showErrorState(true);
                PageTracker.trackError("saved_products", "connection");
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Switches a cart control back to its notification scene. It is used when a 409 response
     * carries no positive value.
     */
    private void resetCartView(CartAddRemoveView cartView) {
        cartView.showNotificationScene();
    }

    /**
     * Reloads only when the saved ids differ from the ids already held, so a repeated call with an
     * unchanged list sends no request. forceRefresh only decides whether the list is shown at once
     * or the toolbar spinner runs until the page arrives.
     */
    private void loadWishList(boolean forceRefresh) {
        List<Integer> productIds = wishListManager.getSavedProductIds();
        // With no saved ids, the list is emptied and the selection toggle is hidden, because there
        // is nothing to select.
        if (productIds.isEmpty()) {
            showList();
            products.setProductIds(new ArrayList<>());
            adapter.notifyDataSetChanged();
            deleteMenuItem.setVisible(false);
        } else {
            if (products == null || !productIds.equals(products.getProductIds())) {
                if (forceRefresh) {
                    showList();
                } else {
                    setLoading(true);
                }
                // The new id list must be set before loadProductDetails, which reads the next ids
                // from it.
                products.setProductIds(productIds);
                loadProductDetails(products);
            }
            deleteMenuItem.setVisible(true);
        }
    }

    private void goHome() {
        // Skipped when the fragment has no host or the host is finishing. The host is cast to
        // WishListActivity to track the click.
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            ((WishListActivity) getHostActivity()).trackMenuClick(R.id.action_home);
            NavigationUtils.openHome(this.getHostActivity());
        }
    }

    private void updateCartBadge() {
        int articleCount = CartManager.getInstance().getItemCount();

        // A count of zero or less hides the badge. For example, 3 items shows "3".
        if (articleCount > 0) {
            cartBadgeView.setVisibility(View.VISIBLE);
            cartBadgeView.setText(String.valueOf(articleCount));
        } else {
            cartBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the returned cart in the CartManager singleton and then redraws the badge from it.
     */
    private void updateCartFromResponse(Response<CartModel> response) {
        CartManager.getInstance().updateCart(response.body());
        updateCartBadge();
    }

    /**
     * Must run before anything calls loadWishList, since that uses deleteMenuItem. Each menu click
     * handler returns false.
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.wish_list_title);
        toolbar.setTitleTextAppearance(getHostActivity(), android.R.style.TextAppearance_Medium);
        toolbar.inflateMenu(R.menu.web_view_menu_items);
        toolbar.setNavigationIcon(R.drawable.arrow_left_mid);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        Menu menu = toolbar.getMenu();
        MenuItem action_home = menu.findItem(R.id.action_home);
        action_home.setVisible(true);
        action_home.setOnMenuItemClickListener(this::onHomeMenuClick);

        MenuItem action_cart = menu.findItem(R.id.action_cart);
        // get cart badge view from menu items actionView for updating it
        RelativeLayout badgeLayout = (RelativeLayout) action_cart.getActionView();
        cartBadgeView = badgeLayout.findViewById(R.id.badge_view);
        cartBadgeView.setVisibility(View.GONE);
        badgeLayout.setOnClickListener(this::onCartViewClick);
        action_cart.setOnMenuItemClickListener(this::onCartMenuClick);

        // Selection mode toggle
        deleteMenuItem = menu.findItem(R.id.action_delete);
        // The delete button starts with the current editMode, which is false on a fresh fragment.
        deleteMenuItem.setVisible(true);
        deleteMenuItem.setOnMenuItemClickListener(this::onDeleteMenuClick);

        // Delete selected products
        deleteButtonItem = menu.findItem(R.id.action_delete_button);
        deleteButtonItem.setVisible(editMode);
        deleteButtonItem.setOnMenuItemClickListener(this::onDeleteButtonClick);
    }

    // Failed operations
    private void showDeleteError() {
        // Hides the reload button entirely, unlike showList, which only makes it invisible.
        setLoading(false);
        showFeedbackBanner(R.string.wish_list_error_deleting_text, true);
        reloadButton.setVisibility(View.GONE);
        clearSelection();
        // The settings cache already holds the reduced list, so the saved list is read back from
        // the server, which brings the products that were not deleted back.
        syncWhenLoggedIn();
    }

    /**
     * Unchecks each selected product so the rows lose their check marks, then empties both
     * selection lists together to keep them parallel.
     */
    private void clearSelection() {
        for (Product product : selectedProducts) {
            product.setChecked(false);
        }
        selectedProductIds.clear();
        selectedProducts.clear();
    }

    /**
     * Shows or hides the error view in place of the list. The held ids are emptied so that the
     * next loadWishList, for example from the reload button, finds them different from the saved
     * ids and loads again.
     */
    private void showErrorState(boolean show) {
        setLoading(false);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        notificationView.setVisibility(show ? View.VISIBLE : View.GONE);
        notificationTitle.setText(R.string.wish_list_error_title);
        notificationText.setText(R.string.wish_list_error_text);
        reloadButton.setVisibility(View.VISIBLE);
        products.setProductIds(new ArrayList<>());
    }

    // Toolbar menu clicks
    private void onBackClick(View view) {
        // The back arrow defers to the host's back handling, and does nothing when the fragment is
        // detached.
        if (getHostActivity() != null) {
            getHostActivity().onBackPressed();
        }
    }

    private boolean onHomeMenuClick(MenuItem item) {
        goHome();
        return false;
    }

    private void onCartViewClick(View view) {
        openCartOverview();
    }

    private boolean onCartMenuClick(MenuItem item) {
        openCartOverview();
        return false;
    }

    /**
     * Leaving selection mode clears any checked products. Entering it keeps the empty selection.
     */
    private boolean onDeleteMenuClick(MenuItem item) {
        toggleEditMode();
        if (!editMode) {
            clearSelection();
        }
        deleteMenuItem.setTitle(editMode ? R.string.context_menu_cancel : R.string.context_menu_select);
        return false;
    }

    /**
     * Deletion is started first and then edit mode is flipped. The selection lists are cleared
     * later, in the delete callbacks.
     */
    private boolean onDeleteButtonClick(MenuItem item) {
        deleteSelectedProducts();
        toggleEditMode(); // toggling back to false when delete done
        deleteMenuItem.setTitle(editMode ? R.string.context_menu_cancel : R.string.context_menu_select);
        return false;
    }

    private void hideErrorBanner() {
        feedbackBanner.setVisibility(View.GONE);
    }

    /**
     * Server errors use the generic server error text. Other cases use the article-not-found text.
     * Both are shown as an error banner.
     */
    public void showCartError(boolean isServerError) {
        int messageNumber = isServerError
                ? R.string.search_server_error_view_text
                : R.string.pdp_add_to_cart_error_article_not_found;
        showFeedbackBanner(messageNumber, true);
    }

    /**
     * Shows an info banner with the given count formatted into the cart feedback text.
     */
    public void showItemsInCartInfo(int quantity) {
        feedbackBanner.setVisibility(View.VISIBLE);
        feedbackMessage.setText(String.format(getString(R.string.pdp_cart_ui_feedback_info), quantity));
        feedbackMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0);
        feedbackDivider.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.ui_feedback_info));
        // The banner hides itself after 3500 ms, that is 3.5 seconds, and an earlier pending hide is
        // cancelled. The handler posts to the main looper.
        bannerHandler.removeCallbacksAndMessages(null);
        bannerHandler.postDelayed(this::hideErrorBanner, 3500);
    }

    /**
     * Shows the given text with an error or info icon and divider color, and auto-hides after the
     * same 3500 ms as showItemsInCartInfo.
     */
    public void showFeedbackBanner(int messageRes, boolean isError) {
        feedbackBanner.setVisibility(View.VISIBLE);
        feedbackMessage.setText(getString(messageRes));
        int iconRes = isError ? R.drawable.ic_error : R.drawable.ic_info;
        feedbackMessage.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        int colorRes = isError ? R.color.price_text_color : R.color.ui_feedback_info;
        feedbackDivider.setBackgroundColor(ContextCompat.getColor(getHostActivity(), colorRes));
        bannerHandler.removeCallbacksAndMessages(null);
        bannerHandler.postDelayed(this::hideErrorBanner, 3500);
    }

    /**
     * Clears the adapter's loading flag and redraws, which lets the scroll listener ask for the
     * next page again.
     */
    public void finishLoading() {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same request code 1357 is also handed to the recommendations, so their results
        // arrive here too. A non-OK result closes the host screen while the user is still logged
        // out, and otherwise the saved list is synced.
        if (requestCode == 1357) {
            if (getHostActivity() != null && resultCode != Activity.RESULT_OK && !userSession.isLoggedIn()) {
                getHostActivity().finish();
            } else {
                syncWhenLoggedIn();
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) { // Back from web feedback from the stock notification
            // Request code 1001 comes from the stock reminder web screen opened in
            // onCartArticleRemoved. The dialog appears only when that screen reports success in
            // its extra.
            if (data != null && data.getBooleanExtra("isWebFeedbackSuccess", false)) {
                String title = getString(R.string.dialog_web_feedback_stock_notification_title);
                String text = getString(R.string.dialog_web_feedback_stock_notification_message);
                AlertDialogs.showTitledDialog(getHostActivity(), title, text).show();
            }
        }
    }

    @Override
    public void onProductSelected(Product product) {
        // Builds an absolute URL from the product path and passes its first path segment along to
        // the product detail screen.
        UrlUtil.Companion urlUtil = UrlUtil.Companion;
        String url = urlUtil.toAbsoluteUrl(product.getPath());
        ProductDetailActivity.start(getHostActivity(), product.getShopIdentifier(), product.getPath(),
                url, urlUtil.getFirstPathSegment(url));
        trackProductAction("app.saved_products.click: open_native_pdp", product);
    }

    /**
     * The one place editMode flips. It keeps the delete button and the adapter's selection mode in
     * step with it.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        deleteButtonItem.setVisible(editMode);
        adapter.setSelectionMode(editMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * A long press toggles selection mode the same way as the selection menu item.
     */
    @Override
    public void onProductLongPressed() {
        toggleEditMode();
        if (!editMode) {
            clearSelection();
        }
        deleteMenuItem.setTitle(editMode ? R.string.context_menu_cancel : R.string.context_menu_select);
    }

    @Override
    public void onProductCheckChanged(Product product, boolean checked) {
        if (checked) {
            selectedProducts.add(product);
            // Integer.valueOf parses the shop identifier as a decimal number. The boxed Integer
            // also makes the later remove call List.remove(Object) instead of remove(int index).
            selectedProductIds.add(Integer.valueOf(product.getShopIdentifier()));
        } else if (selectedProducts.contains(product)) {
            selectedProducts.remove(product);
            // Removing the boxed value removes the first matching id, not the element at that
            // position.
            selectedProductIds.remove(Integer.valueOf(product.getShopIdentifier()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVariantsToggled(Product product, boolean expanded) {
        if (expanded) {
            trackProductAction("app.saved_products.click: show_variants", product);
        } else {
            trackProductAction("app.saved_products.click: hide_variants", product);
        }
    }

    /**
     * Drop-down changes go to addToCartFromDropDown, which has no 409 handling.
     */
    @Override
    public void onCartDropDownChanged(CartDropDownView cartView, int dropDownId, Product product,
                                      int quantity, int adapterPosition, double price,
                                      boolean fromAdapter, int dropDownPos) {
        addToCartFromDropDown(cartView, dropDownId, product, quantity, adapterPosition,
                price, fromAdapter, dropDownPos);
    }

    /**
     * Add and remove taps go through addToCartFromView with showNotification false. Quantity
     * changes pass true.
     */
    @Override
    public void onCartAddRemoveChanged(CartAddRemoveView cartView, int dropDownId, Product product,
                                       int quantity, int adapterPosition, double price,
                                       boolean fromAdapter, int dropDownPos) {
        addToCartFromView(cartView, dropDownId, product, quantity, adapterPosition, false,
                price, fromAdapter, dropDownPos);
    }

    @Override
    public void onCartQuantityChanged(CartAddRemoveView cartView, int dropDownId, Product product,
                                      int quantity, int adapterPosition, double price,
                                      boolean fromAdapter, int dropDownPos) {
        addToCartFromView(cartView, dropDownId, product, quantity, adapterPosition, true,
                price, fromAdapter, dropDownPos);
    }

    @Override
    public void onCartArticleRemoved(Product product, int articleId) {
        // A null URL means no stock reminder screen is opened. Otherwise its result comes back to
        // onActivityResult under code 1001.
        String fullStockReminderUrl = UrlUtil.Companion.buildStockReminderUrl(
                contextConfigProvider.getContextConfig(), product.getPath(), articleId);
        if (fullStockReminderUrl != null) {
            Intent web = new Intent(getHostActivity(), BaseWebActivity.class);
            web.putExtra("WEB_URL", fullStockReminderUrl);
            startActivityForResult(web, 1001);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Fetches the customer profile once login succeeds.
        new CustomerProfileTracker().fetchProfile(contextConfig.getServices(), userSession, getHostActivity());
    }

    /// View Manipulation

    private void showList() {
        // Hides the spinner and the error view and shows the list. The reload button is made
        // invisible, so its space in the layout is kept.
        setLoading(false);
        notificationView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setLoading(boolean show) {
        // The bar has no progress value, so it is always indeterminate and only its visibility
        // changes.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    ///// Tracking

    private void trackRemoveAction() {
        // Must run before the selection is cleared, since it reads the selected ids for both the
        // product string and the count.
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("&&products", buildProductIdsParam(selectedProductIds));
        eventData.put("app.saved_products.nb_products", String.valueOf(selectedProductIds.size()));
        eventData.put("app.pagename", "app.saved_products");
        MobileCore.trackAction("app.saved_products.click: remove_from_saved_products", eventData);
    }

    private void trackProductAction(String action, Product product) {
        HashMap<String, String> eventData = new HashMap<>();
        // Formats a single product for the tracker, for example "123" becomes ";123;;;;".
        eventData.put("&&products", ";{pid};;;;".replace("{pid}", product.getShopIdentifier()));
        eventData.put("app.pagename", "app.saved_products");
        MobileCore.trackAction(action, eventData);
    }

    private void onShippingCostClick(View v) {
        // A null shipping cost URL tracks the click but opens no page.
        MobileCore.trackAction("app.saved_products.click:  shipping_cost", null);
        String url = UrlUtil.Companion.getShippingCostsUrl();
        if (url != null) {
            BaseWebActivity.launch(getContext(), url);
        }
    }

    /**
     * Reloads the settings from the server only when the user is logged in, then runs
     * loadWishList(false) through refreshProducts.
     */
    private void syncWhenLoggedIn() {
        if (userSession.isLoggedIn()) {
            wishListManager.loadSettings(() -> refreshProducts());
        }
    }

    private void deleteSelectedProducts() {
        // An empty selection does nothing. The products are removed locally first, and the reduced
        // id list is then saved.
        if (!selectedProductIds.isEmpty()) {
            setLoading(true);
            products.removeMultipleProducts(selectedProductIds, selectedProducts);
            wishListManager.saveSavedProductIds(products.getProductIds(),  new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful()) {
                        // Skipped once the views or the adapter are gone, which leaves the
                        // selection in place.
                        if (recyclerView != null && adapter != null) {
                            // Reloads details for the new id list, because the deletion may have
                            // shifted which ids belong to the next page.
                            loadProductDetails(products);
                            adapter.notifyDataSetChanged();
                            // tracking
                            trackRemoveAction();
                            // clear selected products
                            selectedProductIds.clear();
                            selectedProducts.clear();
                            // Reads the saved ids again after saving. When none remain, the
                            // selection toggle is hidden.
                            if (wishListManager.getSavedProductIds().isEmpty()) {
                                deleteMenuItem.setVisible(false);
                            }
                        }
                    } else {
                        showDeleteError();
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    showDeleteError();
                }

            });
        }
    }

    /**
     * Joins the ids into one tracker string. For [12, 34] the template first becomes ";12;;;;" and
     * then ",;34;;;;" is appended, giving ";12;;;;,;34;;;;". An empty list returns the template
     * with "{pid}" unreplaced.
     */
    public static String buildProductIdsParam(List<Integer> productIds) {
        StringBuilder ids = new StringBuilder(";{pid};;;;");
        for (Integer productId : productIds) {
            // The first element is matched by value, not by position, and only that match fills
            // the placeholder in the template.
            if (productId.equals(productIds.get(0))) {
                ids = new StringBuilder(ids.toString().replace("{pid}", productId.toString()));
            } else {
                String productIdEvent = ";{pid};;;;".replace("{pid}", productId.toString());
                ids.append(",").append(productIdEvent);
            }
        }
        return ids.toString();
    }

    /**
     * Sends the quantity for the chosen article to the cart API after a short vibration. On
     * success, tracking and the badge update happen only for changes that came from the adapter.
     * Every unsuccessful response is tracked as a server error.
     */
    public void addToCartFromView(final CartAddRemoveView cartView, final int dropDownId, final Product product,
                                  final Integer quantity, final Integer adapterPosition, final boolean showNotification,
                                  final double price, final boolean fromAdapter, final Integer dropDownPos) {
        ShareHelper.vibrate(getHostActivity());
        cartLoader.addToCart(dropDownId, quantity, false, new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                // A successful response with a null body falls into the else branch. Its code, for
                // example 200, matches no case there, so only the error is tracked.
                if (response.isSuccessful() && response.body() != null) {
                    if (fromAdapter) {
                        CartTracking.trackAddOrRemove("app.saved_products", showNotification, product.getShopIdentifier(),
                                adapterPosition, dropDownId, price, "/savedproducts/home",
                                false, -1);
                        updateCartFromResponse(response);
                    }
                } else {
                    // The parser applies the value from the response to the cart view and returns
                    // an int, which the 409 branch uses as the count shown in the info banner.
                    int productId = CartResponseParser.applyCartValueFromResponse(response, cartView); //quantity
                    if (response.code() == 409) {
                        if (productId > 0) {
                            showItemsInCartInfo(productId);
                        } else {
                            resetCartView(cartView);
                        }
                    } else if (response.code() == 404) {
                        // On 404 the cart view goes back to the quantity saved for it, and a
                        // server error banner is shown.
                        CartResponseParser.applySavedCartValue(quantity, cartView);
                        showCartError(true);
                    } else if (response.code() == 400) {
                        // On 400 the banner appears only when the parser reports that it handled
                        // an article-not-found response.
                        if (CartResponseParser.handleArticleNotFound(response, quantity, cartView)) {
                            showCartError(false);
                        }
                    }
                    PageTracker.trackError("saved_products", "server");
                }
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable t) {
                CartResponseParser.applySavedCartValue(quantity, cartView);
                showCartError(true);
                PageTracker.trackError("saved_products", "connection");
            }
        });
    }

    /**
     * Same flow as addToCartFromView for a drop-down control, but a 409 response gets no special
     * handling and is only tracked.
     */
    public void addToCartFromDropDown(final CartDropDownView cartView, final int dropDownId, final Product product,
                                      final Integer quantity, final int adapterPosition, final double price,
                                      final boolean fromAdapter, final int dropDownPos) {
        ShareHelper.vibrate(getHostActivity());
        cartLoader.addToCart(dropDownId, quantity, false, new Callback<CartModel>() {
            @Override
            public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                if (response.isSuccessful() && response.body() != null) {

                    if (fromAdapter) {
                        String shopIdentifier = product.getShopIdentifier();
                        CartTracking.trackCartChange("app.saved_products", shopIdentifier, dropDownId,
                                adapterPosition, price, quantity, "/savedproducts/home", Boolean.FALSE, -1);
                        updateCartFromResponse(response);
                    }
                } else {
                    if (response.code() == 404) {
                        CartResponseParser.applySavedCartValue(quantity, cartView);
                        showCartError(true);
                    } else if (response.code() == 400) {
                        if (CartResponseParser.handleArticleNotFound(response, quantity, cartView)) {
                            showCartError(false);
                        }
                    }
                    PageTracker.trackError("saved_products", "server");
                }
            }

            @Override
            public void onFailure(Call<CartModel> call, Throwable t) {
                CartResponseParser.applySavedCartValue(quantity, cartView);
                showCartError(true);
                PageTracker.trackError("saved_products", "connection");
            }
        });
    }

    /**
     * Does nothing before onCreateView has created cartLoader. On success the badge and the rows
     * are redrawn with the fresh cart.
     */
    public void refreshCart() {
        if (cartLoader != null) {
            cartLoader.getCart(new Callback<CartModel>() {
                @Override
                public void onFailure(Call<CartModel> call, Throwable t) {
                    PageTracker.trackError("app.saved_products", "connection");
                }

                @Override
                public void onResponse(Call<CartModel> call, Response<CartModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        CartManager cartManager = CartManager.getInstance();
                        cartManager.updateCart(response.body());
                        updateCartBadge();
                        adapter.notifyDataSetChanged();
                    } else {
                        PageTracker.trackError("app.saved_products", "server");
                    }
                }
            });
        }
    }

    /**
     * The host is cast to WishListActivity to track the menu click before the cart overview opens.
     */
    public void openCartOverview() {
        if (getHostActivity() != null) {
            ((WishListActivity) getHostActivity()).trackMenuClick(R.id.action_cart);
            CartOverviewActivity.start(getHostActivity());
        }
    }

    @Override
    public void onEmptyButtonClicked(View v) {
        // The reload button sits inside the notification view, so its clicks reload the list. Any
        // other empty-state button opens search instead.
        if (v.getParent() == notificationView) {
            loadWishList(true);
        } else if (getHostActivity() != null) {
            // open search page when empty state clicked
            SearchHomeActivity.launch(getHostActivity());
        }
    }

    /// Fragment Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are set before any later
        // lifecycle step uses them.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wish_list, container, false);

        // Sets up the toolbar first so that deleteMenuItem and the badge exist before any list
        // loading touches them.
        setupToolbar(rootView);

        notificationView = rootView.findViewById(R.id.notification_view);
        notificationTitle = notificationView.findViewById(R.id.notification_view_title);
        notificationText = notificationView.findViewById(R.id.notification_view_text);
        reloadButton = notificationView.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(this::onEmptyButtonClicked);
        progressBar = rootView.findViewById(R.id.toolbarProgressBar);
        feedbackBanner = rootView.findViewById(R.id.ui_feedback_banner);
        feedbackMessage = rootView.findViewById(R.id.tv_ui_feedback_message);
        feedbackDivider = rootView.findViewById(R.id.ui_feedback_divider);
        ViewGroup rootView2 = rootView.findViewById(R.id.savedProduct_rootView_id);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        int bottomMargin = (int) getResources().getDimension(R.dimen.recycler_view_item_space);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(bottomMargin));
        recyclerView.addOnScrollListener(scrollListener);

        // The context config must be read before the clients and the adapter, which all take
        // values from it.
        contextConfig = contextConfigProvider.getContextConfig();
        cartLoader = new CartApi(clientInfo.getCurrentCountry().getSiteId(),
                 getAppContext());
        productRepository = new ReviewClient(
                contextConfig.getServices().getShopProductApi(),
                HttpClientFactory.createClient(getHostActivity()),
                clientInfo.getCurrentCountry().getSiteId(),
                contextConfig.getWebsite().getLanguageAndRegion());

        // One empty product set is created per view and shared with the adapter built below.
        products = new PaginatedProducts(new ArrayList<>());

        boolean firstLaunch = BonusPointsManager.Companion.isBonusTagsEnabled();
        adapter = new WishListAdapter(products, this, this, contextConfig, getHostActivity(), firstLaunch);
        recyclerView.setAdapter(adapter);
        // Records that the wish list has been opened.
        sharedPreferences.edit().putBoolean("WISHLIST_WAS_OPENED", true).apply();
        // Login logic
        if (savedInstanceState != null) {
            // Restores whether the login screen was already launched, so it is not started again
            // after recreation.
            loginCalled = savedInstanceState.getBoolean("isLoginCalled");
        }
        if (!userSession.isLoggedIn() && !loginCalled) {
            SSOLoginActivity.loginLauncher.startLogin(getHostActivity(), false, "saved_products", this);
            loginCalled = true;
        }

        TextView shippingView = rootView.findViewById(R.id.tv_shippingCost_savedProduct);
        // Both legal texts are highlighted by TextHighlighter with their asterisk markers, "** "
        // for shipping and "* " for the recommended retail price.
        shippingView.setText(TextHighlighter.withAsterisks(getResources().getString(R.string.pdp_legal_content_text), "** "));
        shippingView.setOnClickListener(this::onShippingCostClick);
        TextView rrpView = rootView.findViewById(R.id.tv_rrp_savedProduct);
        rrpView.setText(TextHighlighter.withAsterisks(getResources().getString(R.string.pdp_rrp_text), "* "));

        return rootView;
    }

    @Override
    public void onResume() {
        // Refreshes the cart, then shows the locally saved ids at once. When logged in, it syncs
        // the ids from the server, which reloads the list again if they changed.
        super.onResume();
        refreshCart();
        loadWishList(true);
        syncWhenLoggedIn();
    }

    @Override
    public void onRecommendationsBound(ViewGroup recommendationView) {
        // A null tag marks a recommendation view that is not set up yet. Setting the "loading" tag
        // below keeps later binds from building a second controller or request.
        if (recommendationView.getTag() == null) {
            String recommendationHostname = contextConfig.getServices().getRecommendationApi();
            recommendationHelper = new RecommendationsController(getHostActivity(),
                    new RecommendationsController.Listener() {
                        @Override
                        public void onRecommendationsLoaded(RecommendationResponse response) {
                            // The first container is shown with false and every later one with
                            // true.
                            boolean includesWishlist = false;
                            Iterator<RecommendationContainer> it = response.iterator();
                            while (it.hasNext()) {
                                RecommendationContainer container = it.next();
                                // Passes request code 1357, so results from screens opened by the
                                // recommendations arrive in onActivityResult.
                                recommendationHelper.showRecommendations(container, recommendationView,
                                        clientInfo, contextConfig, wishListManager, userSession,
                                        sharedPreferences, includesWishlist, 1357, "saved_products");
                                includesWishlist = true;
                            }
                        }

                        @Override
                        public void onRecommendationsVisible() {
                        }

                        @Override
                        public void onSavedProductsChanged() {
                            // When a recommendation changes the saved list, the recommendation
                            // list is refreshed and loadWishList reloads only if the ids differ.
                            recommendationHelper.refreshListViewIfShown();
                            loadWishList(false);
                        }

                        @Override
                        public void onLoadError2() {
                        }

                    }, userSession, sharedPreferences);
            // Without a recommendation host the controller is still created, but no request is
            // sent.
            if (recommendationHostname != null) {
                recommendationView.setTag("loading");
                recommendationView.removeAllViews();
                OkHttpClient recommendationsClient = HttpClientFactory.createClient(recommendationView.getContext());
                RecommendationClient client = new RecommendationClient(recommendationHostname,
                        recommendationsClient, FeatureFlags2.getCustomerId(getHostActivity()));
                // The request carries the currently held product ids as a string, so the
                // recommendations depend on what is loaded at bind time.
                client.getProductRecommendations(clientInfo.getCurrentCountry().getSiteId(),
                        contextConfig.getWebsite().getLanguage(), RecommendationClient.PageType.MOBILE_SAVED_PRODUCTS,
                        products.getProductIdsString()).enqueue(recommendationHelper.createRecommendationsCallback());
            }
        }
        // Runs on every bind, including ones where setup was skipped because the tag was already
        // set.
        recommendationHelper.refreshListViewIfShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the login flag so that the restore in onCreateView can read it.
        outState.putBoolean("isLoginCalled", loginCalled);
    }

}
