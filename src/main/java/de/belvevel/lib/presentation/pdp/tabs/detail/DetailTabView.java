/*
 * Scrolling detail tab holding a RecyclerView of product variants with cart controls, plus an
 * optional comparison table, a disclaimer icon, a delivery row and a recommendations container.
 * Callbacks from the variant adapter and the comparison table land here and are relayed one-to-one
 * to the DetailViewListener that DetailFragment sets after inflation. That listener is used
 * without a null check, so it must be set before any user interaction. Variants are swapped by
 * replacing the whole adapter, and the comparison heading stays hidden until showProductComparison
 * runs.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.errors.CartVariantAdapter;
import app.cart.errors.VariantItem;
import app.core.BonusPointsManager;
import app.ui.TextHighlighter;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.pdp.detail.AdditionalInfo;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.presentation.base.BaseWebActivity;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;

import java.util.ArrayList;
import java.util.List;

import app.config.ContextConfigController;

import product.comparison.ProductComparisonTable;

public class DetailTabView extends NestedScrollView implements
                                                    CartVariantAdapter.CartActionListener,
        ProductComparisonTable.ShopSelectionListener{
    private View comparisonDivider;
    private TextView comparisonHeading;
    private RecyclerView variantList;
    private DetailViewListener listener;
    private CartVariantAdapter variantAdapter;
    private TextView deliveryDateView;
    private LinearLayout recommendationsContainer;
    private TextView rrpText;
    private ImageView disclaimerImage;

    public DetailTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        variantList = findViewById(R.id.product_variant_list);
        deliveryDateView = findViewById(R.id.estimated_delivery_date);
        rrpText = findViewById(R.id.tv_rrp);
        comparisonDivider = findViewById(R.id.product_comparison_divider);
        comparisonHeading = findViewById(R.id.product_comparison_heading);
        recommendationsContainer = findViewById(R.id.recommendations_container);
        disclaimerImage = findViewById(R.id.img_disclaimer);
        comparisonDivider.setVisibility(GONE);
        comparisonHeading.setVisibility(GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        variantList.setLayoutManager(layoutManager);
        // The bonus-tag state is read once for this initial adapter; setVariants takes its own
        // flag instead.
        boolean isPromotionLocked = BonusPointsManager.Companion.isBonusTagsEnabled();
        variantAdapter = new CartVariantAdapter(new ArrayList<>(), this, isPromotionLocked);
        variantList.setAdapter(variantAdapter);
    }

    public LinearLayout getRecommendationsContainer() {
        return recommendationsContainer;
    }

    public void setProductDetailViewListener(DetailViewListener listener) {
        this.listener = listener;
    }

    public void bindRrpAndDelivery(ContextConfig config) {
        // A click on the delivery date row reaches the listener as a shipping-cost click.
        deliveryDateView.setOnClickListener(this::onShippingCostClick);
        rrpText.setText(TextHighlighter.withAsterisks(getResources().getString(R.string.pdp_rrp_text), "* "));
    }

    public void showProductComparison(List<ProductDetailModel> productDetailModels, ContextConfigController configController) {
        // The heading and divider are made visible, then a new ProductComparisonTable fills the
        // table view inside this layout. This view is the table's shop-selection listener, so a
        // shop pick comes back through onShopSelected as showMessage.
        comparisonDivider.setVisibility(VISIBLE);
        comparisonHeading.setVisibility(VISIBLE);
        ProductComparisonTable table = new ProductComparisonTable(getContext(), productDetailModels, configController.getContextConfig(), this);
        table.populate(findViewById(R.id.table_product_comparison));
    }

    public void setVariants(List<VariantItem> variants, boolean isPromotionLocked) {
        // A new adapter replaces the old one rather than updating it, so any state held by the
        // previous adapter is dropped.
        variantAdapter = new CartVariantAdapter(variants, this, isPromotionLocked);
        variantList.setAdapter(variantAdapter);
    }

    public void setDisclaimer(AdditionalInfo additionalInfo){
        disclaimerImage.setVisibility(VISIBLE);
        // The lambda captures additionalInfo, whose link opens in BaseWebActivity on tap; calling
        // this again replaces the click listener.
        disclaimerImage.setOnClickListener(view -> onDisclaimerClick(additionalInfo,view));
    }

    @Override
    public void onCartReset(int resetCount, int itemId) {
        // Both ints pass through in order. On the DetailFragment side, the first is read as the
        // variant id and the second as the offer number.
        listener.onOutOfStockNotificationClicked(resetCount, itemId);
    }

    @Override
    public void onCartAdded(CartAddRemoveView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, int reducedQuantity) {
        // Adapter add events map to onCartItemChanged. The add/remove and drop-down changes below
        // map to their selected counterparts, passing the reset flag as stateChanged.
        listener.onCartItemChanged(view, itemId, variantId, offerNumber, price, addedToCart, reducedQuantity);
    }

    @Override
    public void onCartAddRemoveChanged(CartAddRemoveView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean reset, int reducedQuantity) {
        listener.onCartItemSelected(view, itemId, variantId, offerNumber, price, addedToCart, reset, reducedQuantity);
    }

    @Override
    public void onCartDropDownChanged(CartDropDownView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean reset, int reducedQuantity) {
        listener.onCartDropDownSelected(view, itemId, variantId, offerNumber, price, addedToCart, reset, reducedQuantity);
    }

    @Override
    public void onShopSelected(String shopSectionUrl) {
        listener.showMessage(shopSectionUrl);
    }

    private void onShippingCostClick(View view) {
        listener.onShippingCostClicked();
    }

    private void onDisclaimerClick(AdditionalInfo additionalInfo, View view){
        BaseWebActivity.launch(this.getContext(),additionalInfo.getLink());
    }

    public void hideRecommendations() {
        // GONE also frees the container's layout space; this class has no call that makes it
        // visible again.
        recommendationsContainer.setVisibility(GONE);
    }

    public interface DetailViewListener {
        void onCartItemSelected(CartAddRemoveView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean reset, int reducedQuantity);

        void onShippingCostClicked();

        void onOutOfStockNotificationClicked(int itemId, int offerNo);

        void onCartItemChanged(CartAddRemoveView view, int itemId, int unit, int offerNumber, double unitPrice, boolean addedToCart, int reducedQuantity);

        void showMessage(String message);

        void onCartDropDownSelected(CartDropDownView view, int itemId, int variantId, int offerNumber, double price, boolean addedToCart, boolean reset, int reducedQuantity);
    }
}
