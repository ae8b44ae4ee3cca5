/*
 * Detail tab of a product page, built on a dialog fragment base. It inflates DetailTabView, binds
 * the RRP and delivery rows, and builds a DetailTabPresenter that requests recommendations for the
 * product number taken from the arguments. Cart and stock events from the view arrive through
 * DetailViewListener and are passed to a DetailFragmentListener, found among sibling fragments or
 * set directly. A stock-reminder click opens a web form for a result, and a successful result
 * shows a confirmation dialog. updateProductDetail and showProducts use the presenter, so they
 * need onViewCreated to have run first.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.adobe.marketing.mobile.MobileCore;

import app.core.CountryStore;
import app.core.FeatureFlags;
import app.core.UserSettings;
import app.dialog.BaseDialogFragment;
import app.media.UrlUtil;
import app.pdp.recommendation.DetailTabPresenter;
import app.product.ProductDetailFragment;

import auth.session.SessionManager;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ContextConfigController;

import dagger.android.support.AndroidSupportInjection;

public class DetailFragment extends BaseDialogFragment implements DetailTabView.DetailViewListener {
    private DetailTabView tabView;
    private DetailFragmentListener listener;
    private DetailTabPresenter presenter;
    private String productNumber;
    /**
     * Set only through setVariantId, and combined with the clicked variant in the stock-reminder
     * URL; it stays null if never set.
     */
    private String variantId;
    /**
     * These six injected fields are filled by DetailFragmentInjector during inject in onCreate,
     * and passed to the presenter in onViewCreated.
     */
    protected FeatureFlags productRepository;
    protected ContextConfigController contextProvider;
    protected CountryStore cartService;
    protected UserSettings userSession;
    protected SessionManager trackingSettings;
    protected SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateTabView(inflater, container);
    }

    private View inflateTabView(LayoutInflater inflater, ViewGroup container) {
        this.tabView = (DetailTabView) inflater.inflate(R.layout.pdp_detail_tab_layout, container, false);
        return tabView;
    }

    public static DetailFragment newInstance() {
        return new DetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, productNumber stays null and the recommendation request receives
            // null.
            productNumber = getArguments().getString("SHOP_PRODUCT_NUMBER");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContextConfig contextConfig = contextProvider.getContextConfig();
        tabView.bindRrpAndDelivery(contextConfig);
        tabView.setProductDetailViewListener(this);
        // The presenter is built only after the view exists, because it is handed tabView to fill.
        presenter = new DetailTabPresenter(getActivity(),
                                           tabView,
                                           contextConfig,
                                           productRepository,
                                           cartService,
                                           userSession,
                                           trackingSettings, preferences);
        presenter.requestRecommendations(productNumber);
    }

    @Override
    public void onCartItemChanged(CartAddRemoveView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, int reducedQuantity) {
        if (listener != null) {
            listener.onCartItemChanged(view, itemId, variantId, offerNumber, false, price, addedToCart, true, reducedQuantity);
        }
    }

    @Override
    public void onCartItemSelected(CartAddRemoveView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean stateChanged, int reducedQuantity) {
        if (listener != null) {
            listener.onCartItemChanged(view, itemId, variantId, offerNumber, true, price, addedToCart, stateChanged, reducedQuantity);
        }
    }

    @Override
    public void onCartDropDownSelected(CartDropDownView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean stateChanged, int reducedQuantity) {
        if (listener != null) {
            listener.onCartDropDownUpdated(view,itemId,variantId,offerNumber,price,addedToCart,stateChanged,reducedQuantity);
        }
    }

    @Override
    public void onShippingCostClicked() {
        // The click is tracked first; if no shipping-cost URL is available, only the tracking
        // happens.
        MobileCore.trackAction("app.pdp.click:  shipping_cost", null);
        String url = UrlUtil.Companion.getShippingCostsUrl();
        if (url != null)
            BaseWebActivity.launch(getContext(), url);
    }

    public void updateProductDetail(ProductDetailModel productDetail, Map<Integer, Boolean> stockMap) {
        presenter.showArticles(productDetail, stockMap);
    }

    @Override
    public void onOutOfStockNotificationClicked(int variantId, int offerNumber) {
        trackOutOfStockNotification(offerNumber);
        // Combines the fragment's variantId from setVariantId with the clicked row's id. No page
        // opens when the URL is null or the fragment has no context.
        String url = UrlUtil.Companion.buildStockReminderUrl(contextProvider.getContextConfig(), this.variantId, variantId);
        if (getContext() != null && url != null) {
            Intent intent = new Intent(getContext(), BaseWebActivity.class);
            intent.putExtra("WEB_URL", url);
            // Request code 1001 ties the returned result to the check in onActivityResult.
            startActivityForResult(intent, 1001);
        }
    }

    private void trackOutOfStockNotification(int articleNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("app.pagename", "app.native_pdp");
        // The tracking id is built from the product number and the article number joined by a dot;
        // for example, product 123 and article 4 give the input "123.4".
        params.put("&&products", ProductDetailFragment.productTrackingId(productNumber + "." + articleNumber));
        params.put("app.tab", ProductDetailFragment.currentTab);
        MobileCore.trackAction("app.pdp.click: out_of_stock_notification", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only OK results for request 1001 are handled. The dialog shows only when the web form
        // reports success and the fragment is still added, which getString and showing a dialog
        // require.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (returnedIntent == null)
                return;
            boolean isSuccess = returnedIntent.getBooleanExtra("isWebFeedbackSuccess", false);
            if (isAdded() && isSuccess)
                showInfoDialog(getString(R.string.dialog_web_feedback_stock_notification_title),
                               getString(R.string.dialog_web_feedback_stock_notification_message));
        }
    }

    public void showProducts(List<ProductDetailModel> products) {
        // The recommendations container is hidden only for a non-empty list; the presenter still
        // receives null or empty lists.
        if (products != null && !products.isEmpty()) {
            tabView.hideRecommendations();
        }
        presenter.showProducts(products, this.contextProvider);
    }

    @Override
    public void showMessage(String shopSectionUrl) {
        if (listener != null) {
            listener.showMessage(shopSectionUrl);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scans every fragment of the parent manager. With several matches, the last one wins, and
        // setListener can replace it later.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof DetailFragmentListener) {
                listener = (DetailFragmentListener) fragment;
            }
        }
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public void releaseController() {
        // Does nothing when onViewCreated never ran and no presenter exists.
        if (presenter != null) {
            presenter.cancelRequests();
        }
    }

    public void setListener(DetailFragmentListener listener) {
        this.listener = listener;
    }

    public interface DetailFragmentListener {

        void onCartItemChanged(CartAddRemoveView view, int itemId, int variantId, int offerNumber, boolean isSelected, double price, boolean addedToCart, boolean stateChanged, int reducedQuantity);

        void onCartDropDownUpdated(CartDropDownView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean stateChanged, int reducedQuantity);

        void showMessage(String msg);
    }
}
