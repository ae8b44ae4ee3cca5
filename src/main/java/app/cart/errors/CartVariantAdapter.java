/*
 * Binds a list of product variants into rows that show a title, prices, an optional unit price, a
 * voucher checkbox, a bonus-points tag and one of three cart controls chosen per item. Each row's
 * holder listens to its cart controls and forwards every change to the single CartActionListener
 * given at construction. Each forwarded change carries the row's article id, variant id, price,
 * voucher state and adapter position. Toggling the voucher checkbox re-sends the row's current
 * cart quantity through the same holder callbacks with submit set to false, so the listener sees
 * the new voucher state. Because holders are recycled, each bind resets every view it touches.
 */
package app.cart.errors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.marketing.mobile.MobileCore;

import de.bitiba.R;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartNotificationView;
import de.belvevel.lib.presentation.pdp.tabs.detail.ArticleCategory;

import java.util.List;
import java.util.Map;

import app.pricing.FeeCalculator;
import app.core.PageTracker;

public class CartVariantAdapter extends RecyclerView.Adapter<CartVariantAdapter.VariantViewHolder> {
    /**
     * Backing list, read by position in onBindViewHolder and sized by getItemCount; it is held as
     * given, not copied.
     */
    private List<VariantItem> items;
    private CartActionListener listener;
    /**
     * When false, the bonus-points tag is hidden on every row regardless of price.
     */
    private boolean showBonusPoints;

    public CartVariantAdapter(List<VariantItem> itemList, CartActionListener listener, boolean showBonusPoints) {
        this.items = itemList;
        this.listener = listener;
        this.showBonusPoints = showBonusPoints;
    }

    @Override
    public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdp_variant_item_view, parent, false);
        // The three cart controls are inflated detached (attachToRoot false), so each bind can add
        // just one of them to the row's scene container.
        CartAddRemoveView addRemoveView = (CartAddRemoveView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_add_remove_cart, parent, false);
        CartDropDownView dropDownView = (CartDropDownView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dropdown_cart, parent, false);
        CartNotificationView notificationView = (CartNotificationView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_cart, parent, false);
        return new VariantViewHolder(v, addRemoveView, dropDownView, notificationView);
    }

    @Override
    public void onBindViewHolder(VariantViewHolder holder, int position) {
        VariantItem item = items.get(position);

        // The ids are stored on the holder because the control callbacks report them to the
        // listener later, after binding.
        holder.articleId = item.id;
        holder.variantId = item.variantId;

        if (item.description != null) {
            // The description may carry HTML markup, which is rendered as styled text; a null
            // description clears text left over from a recycled row.
            holder.variantTitle.setText(Html.fromHtml(item.description));
        } else {
            holder.variantTitle.setText(null);
        }

        // A recycled holder may still show the control from its last item, so all three are
        // removed first; removing a view that is not a child does nothing. Exactly one control is
        // then added: the notification view for unavailable items, add/remove when there are no
        // selection steps, and otherwise the drop-down.
        holder.sceneContainer.removeView(holder.notificationView);
        holder.sceneContainer.removeView(holder.addRemoveView);
        holder.sceneContainer.removeView(holder.dropDownView);
        holder.soldOutView.setVisibility(View.GONE);
        if (!item.available) {
            holder.soldOutView.setVisibility(View.VISIBLE);
            holder.sceneContainer.addView(holder.notificationView);
        } else if (item.selectionSteps == null) {
            holder.addRemoveView.setInitialCartValue(item.cartQuantity);
            holder.sceneContainer.addView(holder.addRemoveView);
        } else {
            holder.dropDownView.setSpinnerItems(item.selectionSteps);
            holder.dropDownView.setInitialCartValue(item.cartQuantity);
            holder.sceneContainer.addView(holder.dropDownView);
        }

        if (item.unitPrice != null) {
            holder.unitPrice.setText(item.unitPrice);
            holder.unitPrice.setVisibility(View.VISIBLE);
        } else {
            // Hidden when null.
            holder.unitPrice.setVisibility(View.GONE);
        }

        // voucher checkbox
        bindVoucher(holder, item);

        // partially handle displaying of the prices depending on the article category
        ArticleCategory category = ArticleCategory.valueOf(item.priceType);
        // priceType must match an ArticleCategory constant name exactly, since valueOf throws
        // otherwise. Categories not listed fall to default and leave the price views as the
        // recycled row had them.
        switch (category) {
            case STANDARD:
                holder.nonreducedPrice.setVisibility(View.GONE);

                // STANDARD forces grey, so the other branches restore variantPriceColors, which
                // holds the layout's original colors.
                holder.variantPrice.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.app_grey_medium));
                holder.variantPrice.setText(item.displayPrice);
                break;
            case SET:
                holder.nonreducedPrice.setText(item.individualPrice);
                holder.nonreducedPrice.setVisibility(View.VISIBLE);
                holder.variantPrice.setTextColor(holder.variantPriceColors);
                holder.variantPrice.setText(item.setPrice);
                break;
            case META_STANDARD:
            case SUPPLIER_REDUCED:
            case META_REDUCED:
            case OTHER_REDUCED:
            case MEGAPACK_REDUCED:
                // The reduced categories show the non-reduced price beside the reduced one, in the
                // original colors.
                holder.nonreducedPrice.setText(item.nonReducedPrice);
                holder.nonreducedPrice.setVisibility(View.VISIBLE);
                holder.variantPrice.setTextColor(holder.variantPriceColors);
                holder.variantPrice.setText(item.reducedPrice);
                break;
            default:
                break;
        }

        // The price is kept on the holder because every listener callback sends it.
        holder.price = Double.valueOf(item.rawPrice);

        // Example: with showBonusPoints true, a price of 0.49 hides the tag and 0.50 shows it. The
        // fee result is truncated to int, and that count both picks the plural form of the label
        // and fills in its number.
        if (showBonusPoints && holder.price >= 0.5) {
            holder.bonusPointsTag.setVisibility(View.VISIBLE);

            int bonusPoints = (int) FeeCalculator.Companion.calculateFee(holder.price);
            String text = holder.itemView.getResources().getQuantityString(R.plurals.bonus_points_tag, bonusPoints, bonusPoints);
            holder.bonusPointsTag.setText(Html.fromHtml(text));
        } else {
            holder.bonusPointsTag.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the voucher checkbox only for available items that have a voucher label; otherwise the
     * box is unchecked and made invisible, which still keeps its layout space. The
     * {voucher_discount} placeholder is replaced in both the apply and the applied strings, and
     * the applied one is shown while the box is checked.
     */
    private void bindVoucher(VariantViewHolder holder, VariantItem item) {
        if (item.voucherLabel != null && item.available) {
            // Stored so resetVoucher can rebuild the apply label later without the item.
            holder.voucherDiscount = item.voucherLabel;

            Resources res = holder.voucherCheckbox.getContext().getResources();
            String labelCheck = res.getString(R.string.apply_article_based_voucher);
            String labelUncheck = res.getString(R.string.article_based_voucher_applied);

            labelCheck = labelCheck.replace("{voucher_discount}", holder.voucherDiscount);
            labelUncheck = labelUncheck.replace("{voucher_discount}", holder.voucherDiscount);

            // The listener is detached before setChecked so that restoring the item's state on a
            // recycled row does not run onVoucherToggled. Running it would track a click and
            // resend the cart value.
            holder.voucherCheckbox.setOnCheckedChangeListener(null);
            holder.voucherCheckbox.setVisibility(View.VISIBLE);
            if (item.voucherApplied) {
                holder.voucherCheckbox.setText(labelUncheck);
                holder.voucherCheckbox.setChecked(true);
            } else {
                holder.voucherCheckbox.setText(labelCheck);
                holder.voucherCheckbox.setChecked(false);
            }

            final String checkboxLabelCheck = labelCheck;
            final String checkboxLabelUncheck = labelUncheck;

            holder.voucherCheckbox.setOnCheckedChangeListener(
                    (CompoundButton buttonView, boolean isChecked) -> {
                        onVoucherToggled(holder, checkboxLabelUncheck, checkboxLabelCheck, item, buttonView, isChecked);
                    });
        } else {
            // Detached first so that unchecking here fires no toggle handling.
            holder.voucherCheckbox.setOnCheckedChangeListener(null);
            holder.voucherCheckbox.setChecked(false);
            holder.voucherCheckbox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the label to match the new state, records the click for analytics, then re-sends the
     * cart quantity so the listener receives the new voucher flag.
     */
    private void onVoucherToggled(VariantViewHolder holder,
                                  String checkboxLabelUncheck,
                                  String checkboxLabelCheck,
                                  VariantItem item,
                                  CompoundButton buttonView,
                                  boolean checked) {
        Context context = buttonView.getContext();
        if (checked) {
            holder.voucherCheckbox.setText(checkboxLabelUncheck);
        } else {
            holder.voucherCheckbox.setText(checkboxLabelCheck);
        }
        trackVoucherClick(checked, context, item.getArticleSku());
        updateCartView(holder, item);
    }

    private void trackVoucherClick(Boolean isSelect, Context context, String sku){
        // The page context data gets a products entry made of a semicolon followed by the SKU, and
        // the action name ends in check or uncheck.
        Map contextData = PageTracker.getOrientationContextData(context);
        contextData.put("&&products", ";" + sku);
        MobileCore.trackAction("app.article_voucher.click:" + (isSelect ? "check" : "uncheck"), contextData);
    }

    /**
     * Routes through the holder callbacks with submit false, because the holder reads
     * voucherCheckbox.isChecked() when it forwards. For the drop-down, a selected value of zero or
     * less falls back to the item's bound quantity; for example, selected 0 with cartQuantity 3
     * sends 3.
     */
    private void updateCartView(VariantViewHolder holder, VariantItem item) {
        if (item.selectionSteps == null) {
            int changedCartValue = holder.addRemoveView.getCartProductCount();
            holder.onCountIncreased(holder.addRemoveView, changedCartValue, false);
        } else {
            int changedCartValue = holder.dropDownView.getSelectedItemValue();
            if (changedCartValue <= 0) {
                changedCartValue = item.cartQuantity;
            }
            holder.onValueChanged(holder.dropDownView, changedCartValue, false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Owns one row's views and all three cart controls, and registers itself as the listener of
     * each control so that their events reach the adapter's CartActionListener.
     */
    public class VariantViewHolder extends RecyclerView.ViewHolder
            implements CartDropDownView.CartDropDownListener,
            CartAddRemoveView.CartAddRemoveListener,
            CartNotificationView.CartNotificationListener {
        private int articleId;
        private int variantId;

        private double price;
        /**
         * Empty until a voucher label is bound; resetVoucher substitutes it into the apply label.
         */
        private String voucherDiscount = "";

        private TextView variantTitle;
        private TextView nonreducedPrice;
        private TextView variantPrice;
        private TextView unitPrice;
        private AppCompatCheckBox voucherCheckbox;
        private TextView soldOutView;
        private TextView bonusPointsTag;
        private FrameLayout sceneContainer;

        private CartAddRemoveView addRemoveView;
        private CartDropDownView dropDownView;
        private CartNotificationView notificationView;
        private ColorStateList variantPriceColors;

        public VariantViewHolder(View v, CartAddRemoveView addRemoveView, CartDropDownView dropDownView, CartNotificationView notificationView) {
            super(v);

            this.addRemoveView = addRemoveView;
            this.dropDownView = dropDownView;
            this.notificationView = notificationView;

            this.addRemoveView.setCartAddRemoveViewListener(this);
            this.dropDownView.setCartDropDownViewListener(this);
            this.notificationView.setCartNotificationViewListener(this);

            sceneContainer = (FrameLayout) v.findViewById(R.id.scene_container);
            variantTitle = (TextView) v.findViewById(R.id.variant_title);
            nonreducedPrice = (TextView) v.findViewById(R.id.nonreduce_price);
            variantPrice = (TextView) v.findViewById(R.id.variant_price);
            // Read before any bind changes the text color, so it keeps the layout's own colors for
            // later restoring.
            variantPriceColors = variantPrice.getTextColors();
            unitPrice = (TextView) v.findViewById(R.id.unit_price);
            voucherCheckbox = (AppCompatCheckBox) v.findViewById(R.id.checkbox_voucherDiscount);
            soldOutView = (TextView) v.findViewById(R.id.variant_soldout);
            bonusPointsTag = (TextView) v.findViewById(R.id.bonus_points_tag);
        }

        @Override
        public void onCountIncreased(CartAddRemoveView addRemoveView, int value, boolean submit) {
            // getAdapterPosition gives the row's current position, or RecyclerView.NO_POSITION if
            // the holder is no longer bound to one.
            listener.onCartAddRemoveChanged(addRemoveView, value, articleId, variantId, price, voucherCheckbox.isChecked(), submit, this.getAdapterPosition());
        }

        @Override
        public void onCountDecreased(CartAddRemoveView addRemoveView, int value) {
            // A decrease is reported through onCartAdded, and the voucher is then reset once the
            // count reaches zero.
            listener.onCartAdded(addRemoveView, value, articleId, variantId, price, voucherCheckbox.isChecked(), this.getAdapterPosition());
            resetVoucher(addRemoveView.getContext(), value);
        }

        @Override
        public void onBellTapped() {
            // The bell tap and the notification request both report onCartReset with the row's
            // ids.
            listener.onCartReset(articleId, variantId);
        }


        private void resetVoucher(Context context, int value) {
            // Only a count of zero unchecks the voucher. If the box was checked and bindVoucher
            // attached a listener, that listener also runs here, because it is not detached first.
            if (value == 0) {
                Resources res = context.getResources();
                voucherCheckbox.setChecked(false);
                String labelCheck = res.getString(R.string.apply_article_based_voucher);
                voucherCheckbox.setText(labelCheck.replace("{voucher_discount}", voucherDiscount));
            }
        }

        @Override
        public void onValueChanged(CartDropDownView dropDownView, int value, boolean submit) {
            listener.onCartDropDownChanged(dropDownView, value, articleId, variantId, price, voucherCheckbox.isChecked(), submit, this.getAdapterPosition());
        }

        @Override
        public void onNotificationRequested() {
            listener.onCartReset(articleId, variantId);
        }
    }

    /**
     * Receives all row events; each call carries the ids captured at bind time and the price
     * parsed there.
     */
    public interface CartActionListener {
        void onCartAdded(CartAddRemoveView addRemoveView, int cartValue, int articleId, int variantId, double price, boolean voucherChecked, int position);

        void onCartAddRemoveChanged(CartAddRemoveView addRemoveView, int cartValue, int articleId, int variantId, double price, boolean voucherChecked, boolean submit, int position);

        void onCartDropDownChanged(CartDropDownView dropDownView, int cartValue, int articleId, int variantId, double price, boolean voucherChecked, boolean submit, int position);

        void onCartReset(int articleId, int variantId);
    }
}
