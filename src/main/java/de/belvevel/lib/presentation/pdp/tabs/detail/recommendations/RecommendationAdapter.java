/*
 * Binds a list of product recommendations to horizontally scrolled cards and reports card events
 * back through a listener. The RecyclerView calls onCreateViewHolder and onBindViewHolder, and
 * bindItem fills each holder's text, rating, image and heart icon, then wires its click handlers.
 * The heart icon's state is read from the shared UserSettings saved-product set, keyed by the
 * product id string stored on the holder. A heart click forwards to the listener first, then
 * bounces the icon and re-reads the saved state when the bounce ends. Each bind also reports the
 * item as seen.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail.recommendations;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import de.bitiba.R;
import de.belvevel.lib.api.model.recommendation.Recommendation;

import java.util.ArrayList;

import app.core.UserSettings;

public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {

    /**
     * Callbacks the owner must implement; positions passed are zero-based adapter positions.
     */
    public interface RecommendationListener {
        void onItemClick(final Recommendation item, final String trackingId, final int positionAtTheList);
        void onItemSeen(final Recommendation item);
        void onSaveClick(final Recommendation item, final int positionAtTheList, final int sectionPosition, final String listName);
    }

    private final ArrayList<Recommendation> recommendations;
    protected RecommendationListener listener;
    private Context context;
    private UserSettings savedProducts;
    /**
     * Passed unchanged into onSaveClick, together with listName, so the owner knows which section
     * the save came from.
     */
    private Integer sectionPosition;

    public RecommendationAdapter(final ArrayList<Recommendation> recommendations, final RecommendationListener listener, final Context context, final UserSettings savedProducts, Integer sectionPosition, String listName) {
        this.recommendations = recommendations;
        this.listener = listener;
        this.context = context;
        this.savedProducts = savedProducts;
        this.sectionPosition = sectionPosition;
        this.listName = listName;
    }

    /**
     * The initializer runs before the constructor body, so the constructor's listName argument
     * always replaces this empty default.
     */
    private String listName = "";

    public class RecommendationViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleText;
        public final TextView priceReducedText;
        public final TextView priceStandardText;
        public final TextView pricePerUnitText;
        public final ImageView productImage;
        public final ImageView wishListButton;
        public final RatingBar ratingBar;
        /**
         * Product id as text for the item currently bound; refreshWishListState reads it, so a
         * recycled holder shows the state of its latest product.
         */
        private String productIdText;

        public RecommendationViewHolder(final View view) {
            super(view);
            itemView = view;
            titleText = view.findViewById(R.id.title);
            priceReducedText = view.findViewById(R.id.price_reduced);
            priceStandardText = view.findViewById(R.id.price_standard);
            pricePerUnitText = view.findViewById(R.id.price_per_unit);
            productImage = view.findViewById(R.id.product_image);
            ratingBar = view.findViewById(R.id.ratingbar);
            wishListButton = view.findViewById(R.id.wish_list_button);
        }
    }

    /**
     * The listener is told before the animation starts, so the icon is refreshed from the saved
     * set as it stands when the bounce ends, not as it was at click time.
     */
    private void onWishListClicked(final Recommendation item, final int position,
                                   final Context context, final RecommendationViewHolder holder, View view) {
        listener.onSaveClick(item, position, sectionPosition, listName);
        final Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_size);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshWishListState(holder);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.wishListButton.startAnimation(scaleAnimation);
    }

    /**
     * Passes along the item's own tracking id, so the listener does not have to read it.
     */
    private void onItemClicked(final Recommendation item, final int position, final View view) {
        final String trackingId = item.getTracking_id();
        listener.onItemClick(item, trackingId, position);
    }

    /**
     * Also used as the fallback when the product id can't be parsed; the focus event lets
     * accessibility services announce the new content description.
     */
    private void showNotSaved(final RecommendationViewHolder holder) {
        holder.wishListButton.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_mid));
        holder.wishListButton.setContentDescription(context.getResources().getString(R.string.accessibility_npdp_add_to_saved_products));
        holder.wishListButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    private void refreshWishListState(final RecommendationViewHolder holder) {
        try {
            // The id must be non-null, non-empty and parse as an int to count as saved; any other
            // case falls through to the not-saved icon.
            if (holder.productIdText != null && !holder.productIdText.isEmpty() && savedProducts.getSavedProductIds().contains(Integer.parseInt(holder.productIdText))) {
                holder.wishListButton.setImageDrawable(context.getResources().getDrawable(R.drawable.heart_full_mid));
                holder.wishListButton.setContentDescription(context.getResources().getString(R.string.accessibility_npdp_remove_from_saved_products));
                holder.wishListButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            } else {
                showNotSaved(holder);
            }
        } catch (NumberFormatException e) {
            showNotSaved(holder);
        }
    }

    @Override
    public void onBindViewHolder(final RecommendationViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recommendation_view, parent, false);
        return new RecommendationViewHolder(view);
    }

    /**
     * Reads the item at the given position; that position is captured by both click lambdas, so it
     * is the position at bind time.
     */
    protected void bindItem(final RecommendationViewHolder holder, final int positionAtTheList) {
        final Recommendation recommendationItem = recommendations.get(positionAtTheList);
        holder.titleText.setText(recommendationItem.getProduct_name());
        holder.productIdText = String.valueOf(recommendationItem.getProduct_id());
        Context context = holder.itemView.getContext();
        // The label is wrapped in parentheses by replacing the placeholder, e.g. label "X" becomes
        // "(X)"; an empty or null label clears the text so a recycled view doesn't keep the
        // previous product's unit price.
        if(!TextUtils.isEmpty(recommendationItem.getUnit_price_label())) {
            String unitPrice = "('unit_price')";
            unitPrice = unitPrice.replace("'unit_price'", recommendationItem.getUnit_price_label());
            holder.pricePerUnitText.setText(unitPrice);
        } else {
            holder.pricePerUnitText.setText("");
        }

        holder.priceStandardText.setText(recommendationItem.getBefore_price_label());
        holder.priceReducedText.setText(recommendationItem.getCurrent_price_label());
        holder.ratingBar.setRating(recommendationItem.getRating());
        // Must run after productIdText is set above, since it reads that field.
        refreshWishListState(holder);
        holder.wishListButton.setOnClickListener((View view) -> onWishListClicked(recommendationItem, positionAtTheList, context, holder, view));
        // The placeholder shows until the image loads; centerInside scales the image to fit
        // without cropping.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.product_placeholder)
                .centerInside();
        com.bumptech.glide.Glide.with(holder.titleText.getContext())
                .load(recommendationItem.getImage())
                .apply(options)
                .into(holder.productImage);

        holder.itemView.setOnClickListener((View view) -> onItemClicked(recommendationItem, positionAtTheList, view));
        // Runs on every bind, so scrolling an item back into view reports it again.
        listener.onItemSeen(recommendationItem);
    }

}
