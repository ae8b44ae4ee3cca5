/*
 * Feeds a RecyclerView with a saved-products list held in a PaginatedProducts. Position 0 is a
 * header or, when the list is empty and not loading, an empty-state view; positions 1 to size are
 * product cards. After them come an optional loading-failure row and then either a loading spinner
 * or a recommendations slot. getItemViewType derives the row kind from position, loading and
 * failures, onCreateViewHolder inflates that kind's layout into one holder class, and bindItem
 * fills it. User actions leave through WishListActionListener, and cart edits in a product's
 * variant list leave through CartChangeListener with the product attached.
 */
package de.belvevel.lib.presentation.wishlist;

import android.content.Context;
import android.content.res.Resources;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.CurrencyFormat;
import de.belvevel.lib.api.model.pdp.detail.Picture;
import de.belvevel.lib.api.model.pdp.detail.Product;
import de.belvevel.lib.model.PaginatedProducts;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView;
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView;
import app.cart.errors.ArticlePriceMapper;
import app.cart.errors.CartVariantAdapter;
import app.cart.errors.CartVariantAdapter.CartActionListener;
import app.cart.errors.VariantItem;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {

	/**
	 * Supplies the currency for both the card's lowest price and the per-article prices in the
	 * variant list.
	 */
	private ContextConfig contextConfig;
	private CartChangeListener cartListener;
	/**
	 * When on, product cards show their checkbox; when off, binding hides the checkbox and clears
	 * the product's checked flag.
	 */
	private boolean selectionMode;
	private boolean loading;
	private PaginatedProducts products;
	/**
	 * Ids of products whose variant list is open. They are kept here rather than on the holder
	 * because holders are recycled across products.
	 */
	private final Set<Integer> expandedProductIds = new HashSet<>();
	private final boolean showCartControls;
	protected WishListActionListener listener;

	private Context context;

	public WishListAdapter(PaginatedProducts products, WishListActionListener listener, CartChangeListener cartListener,
			ContextConfig contextConfig, Context context, boolean showCartControls) {
		this.products = products;
		this.listener = listener;
		this.cartListener = cartListener;
		this.contextConfig = contextConfig;
		this.context = context;
		this.showCartControls = showCartControls;

		this.selectionMode = false;
	}

	private boolean hasLoadingFailure() {
		return !products.getFailureList().isEmpty();
	}

	private void onEmptyButtonClick(View view) {
		listener.onEmptyButtonClicked(view);
	}

	private void onProductClick(Product product, View view) {
		listener.onProductSelected(product);
	}

	/**
	 * Returning false leaves the long press unconsumed, so the view does not count it as handled.
	 */
	private boolean onProductLongClick(View v) {
		listener.onProductLongPressed();
		return false;
	}

	/**
	 * The checked state lives on the Product itself, so it survives rebinding. The listener is
	 * told the new value after it is stored.
	 */
	private void toggleChecked(Product product, View view) {

		if (product.isChecked()) {
			product.setChecked(false);
			listener.onProductCheckChanged(product, false);
		} else {
			product.setChecked(true);
			listener.onProductCheckChanged(product, true);
		}
	}

	/**
	 * isShown decides the current state, and the id set is updated with the view so a later
	 * bindVariants restores the same state. Only the expand branch starts a delayed transition on
	 * the card.
	 */
	private void toggleVariants(WishListViewHolder holder, Context context, Product product, View view) {
		if (holder.variantList.isShown()) {
			expandedProductIds.remove(product.getId());
			holder.variantList.setVisibility(View.GONE);
			holder.variantArrow.setImageDrawable(context.getResources().getDrawable((R.drawable.angle_down_mid)));
			listener.onVariantsToggled(product, false);
		} else {
			expandedProductIds.add(product.getId());
			holder.variantList.setVisibility(View.VISIBLE);
			TransitionManager.beginDelayedTransition(holder.cardView);
			holder.variantArrow.setImageDrawable(context.getResources().getDrawable((R.drawable.angle_up_mid)));
			listener.onVariantsToggled(product, true);
		}
	}

	/**
	 * Rebuilds the variant list on every bind: a new layout manager, plus a CartVariantAdapter
	 * over the product's articles mapped to priced items. Visibility and the arrow icon come from
	 * expandedProductIds, not from the holder, since the holder may last have shown another
	 * product.
	 */
	private void bindVariants(WishListViewHolder holder, Product product, CartActionListener actionListener) {
		Context context = holder.rootView.getContext();

		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		holder.variantList.setLayoutManager(layoutManager);

		ArticlePriceMapper mapper = new ArticlePriceMapper(context, contextConfig.getCurrency());
		List<VariantItem> variants = mapper.mapArticles(product.getArticles(), null, Collections.emptyMap());
		CartVariantAdapter cartAdapter = new CartVariantAdapter(variants, actionListener, showCartControls);
		holder.variantList.setAdapter(cartAdapter);
		boolean expanded = expandedProductIds.contains(product.getId());
		holder.variantList.setVisibility(expanded ? View.VISIBLE : View.GONE);
		holder.variantArrow.setImageDrawable(context.getResources().getDrawable(expanded ? R.drawable.angle_up_mid : R.drawable.angle_down_mid));

		// The listener captures this holder and product and is replaced on each bind, so a
		// recycled holder toggles the product it now shows.
		holder.variantArrow.setOnClickListener(view -> toggleVariants(holder, context, product, view));
	}

	@Override
	public int getItemCount() {
		// Counts one row per product and one for position 0. It adds one failure row when any
		// product failed to load, and one last row that is the spinner while loading and
		// recommendations otherwise. For example, 3 products, one failure and not loading give 3 +
		// 1 + 1 + 0 + 1 = 6 rows: the header at 0, products at 1 to 3, the failure row at 4 and
		// recommendations at 5. No products and no loading give 2 rows, the empty view and
		// recommendations.
		return products.size() + 1 + (hasLoadingFailure() ? 1 : 0) + (isLoading() ? 1 : 0) + (isLoading() ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {

		if (position == 0) {
			if (products.isEmpty() && !isLoading()) {
				return WishListViewType.EMPTY_VIEW.ordinal();
			} else {
				return WishListViewType.HEADER.ordinal();
			}
		} else if (position > products.size()) {
			if (hasLoadingFailure() && position == products.size() + 1) {
				return WishListViewType.LOADING_FAILURE_INDICATION.ordinal();
			} else if (isLoading()) {
				return WishListViewType.LOADING_INDICATOR.ordinal();
			} else {
				return WishListViewType.RECOMMENDATIONS.ordinal();
			}
		} else {
			return WishListViewType.PRODUCT.ordinal();
		}
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onBindViewHolder(final WishListViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v;

		if (viewType == WishListViewType.EMPTY_VIEW.ordinal()) {
			v = inflater.inflate(R.layout.notification_view, parent, false);
		} else if (viewType == WishListViewType.HEADER.ordinal()) {
			v = inflater.inflate(R.layout.list_header_wish_list, parent, false);
		} else if (viewType == WishListViewType.LOADING_FAILURE_INDICATION.ordinal()) {
			v = inflater.inflate(R.layout.list_item_loading_failed_indicator, parent, false);
		} else if (viewType == WishListViewType.LOADING_INDICATOR.ordinal()) {
			v = inflater.inflate(R.layout.list_item_loading_indicator, parent, false);
		} else if (viewType == WishListViewType.RECOMMENDATIONS.ordinal()) {
			v = inflater.inflate(R.layout.recommendations_list_container, parent, false);
		} else {
			v = inflater.inflate(R.layout.list_item_wish_list, parent, false);
		}

		return new WishListViewHolder(v);
	}

	/**
	 * Neither setter notifies the RecyclerView, so the caller has to request a rebind before the
	 * change shows.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Compares getItemViewType against each type in turn and fills only the views that exist in
	 * that type's layout.
	 */
	protected void bindItem(WishListViewHolder holder, int position) {
		if (getItemViewType(position) == WishListViewType.EMPTY_VIEW.ordinal()) {

			holder.notificationTitle.setText(R.string.wish_list_empty_title);
			holder.notificationText.setText(R.string.wish_list_empty_message);
			holder.reloadButton.setText(R.string.wish_list_empty_button);
			holder.reloadButton.setOnClickListener(this::onEmptyButtonClick);

		} else if (getItemViewType(position) == WishListViewType.HEADER.ordinal()) {
			Resources res = holder.searchResultAmount.getResources();
			// Counts the products currently held and picks the matching plural form.
			int totalProductCount = products.size();
			String itemStr = res.getQuantityString(R.plurals.wish_list_number_of_items, totalProductCount,
					totalProductCount);
			holder.searchResultAmount.setText(itemStr);

		} else if (getItemViewType(position) == WishListViewType.LOADING_FAILURE_INDICATION.ordinal()) {
			String itemStr = holder.notificationText.getResources().getQuantityString(
					R.plurals.saved_items_products_unavailable, products.getFailureList().size(),
					products.getFailureList().size());

			holder.notificationText.setText(itemStr);
		} else if (getItemViewType(position) == WishListViewType.LOADING_INDICATOR.ordinal()) {
			// the loading indicator has nothing to bind
		} else if (getItemViewType(position) == WishListViewType.RECOMMENDATIONS.ordinal()) {
			// The recommendations content is not built here; the listener receives the row's root
			// view to fill.
			listener.onRecommendationsBound((ViewGroup) holder.rootView);

		} else {

			final Resources res = holder.titleView.getResources();
			// Position 0 is the header, so product i sits at position i + 1.
			final Product product = products.get(position - 1);

			holder.titleView.setText(product.getTitle());
			holder.ratingBar.setRating(products.getProductRating().get(product.getId()));

			// Products without articles get a blank description and price, which also clears text
			// left from a previously bound product.
			if (product.getArticles() != null) {
				int numberOfVariants = product.getArticles().size();
				String numberOfVariantsString = res.getQuantityString(R.plurals.search_results_number_of_variants,
						numberOfVariants, numberOfVariants);
				holder.descriptionView.setText(numberOfVariantsString);

				CurrencyFormat curency = contextConfig.getCurrency();
				Double lowestPrice = product.getLowestArticlePrice();
				// Shows the from-label followed by the lowest article price, formatted with the
				// configured currency.
				holder.priceView.setText(context.getString(R.string.variant_price_from) + " "
						+ curency.format(lowestPrice.toString()));
			} else {
				holder.descriptionView.setText("");
				holder.priceView.setText("");
			}

			com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.product_placeholder).centerCrop();

			List<Picture> pictures = product.getPictures();
			// Loads the first picture's review image with a placeholder. With no pictures, any
			// pending Glide request on the recycled image view is cleared first, so an older load
			// cannot replace the placeholder.
			if (pictures.size() > 0) {
				Glide.with(holder.titleView.getContext()).load(pictures.get(0).getReview()).apply(options)
						.into(holder.productImage);
			} else {
				Glide.with(holder.titleView.getContext()).clear(holder.productImage);
				holder.productImage.setImageResource(R.drawable.product_placeholder);
			}

			holder.rootLayout.setOnClickListener(view -> onProductClick(product, view));
			holder.rootLayout.setOnLongClickListener(this::onProductLongClick);

			// Leaving selection mode clears checked flags as products are bound, so an earlier
			// selection is dropped for each row that gets rebound.
			if (selectionMode) {
				holder.selectBox.setVisibility(View.VISIBLE);
			} else {
				holder.selectBox.setVisibility(View.GONE);

				if (product.isChecked()) {
					product.setChecked(false);
				}
			}

			holder.selectBox.setChecked(product.isChecked());
			// A click listener is used instead of a checked-change listener, so the setChecked
			// call above does not run toggleChecked during binding.
			holder.selectBox.setOnClickListener(view -> toggleChecked(product, view));

			// Takes the article-level cart callbacks, adds this card's product and passes them to
			// cartListener. onCartReset reports the captured product and ignores its productId
			// argument. The last two callbacks each forward only one of their two trailing boolean
			// flags.
			bindVariants(holder, product, new CartActionListener() {
				@Override
				public void onCartAdded(CartAddRemoveView cartView, int newQuantity, int oldQuantity,
						int articleQuantity, double whoKnows, boolean custom_amount_mode, int articleIndex) {
					cartListener.onCartAddRemoveChanged(cartView, newQuantity, product, oldQuantity, articleQuantity,
							whoKnows, custom_amount_mode, articleIndex);
				}

				@Override
				public void onCartReset(int articleIndex, int productId) {
					cartListener.onCartArticleRemoved(product, articleIndex);
				}

				@Override
				public void onCartAddRemoveChanged(CartAddRemoveView cartView, int newInput, int quantity,
						int oldQuantity, double whoKnows, boolean custom_amount_mode, boolean whyKnows,
						int articleIndex) {
					cartListener.onCartQuantityChanged(cartView, newInput, product, quantity, oldQuantity, whoKnows,
							whyKnows, articleIndex);
				}

				@Override
				public void onCartDropDownChanged(CartDropDownView spinner, int newValue, int oldValue,
						int articleQuantity, double whoKnows, boolean whyKnows, boolean whatKnows, int articleIndex) {
					cartListener.onCartDropDownChanged(spinner, newValue, product, oldValue, articleQuantity, whoKnows,
							whatKnows, articleIndex);
				}
			});
		}
	}

	/**
	 * View type ids are the ordinals of these constants, so every comparison in this adapter goes
	 * through ordinal().
	 */
	public enum WishListViewType {
		HEADER, PRODUCT, EMPTY_VIEW, LOADING_FAILURE_INDICATION, LOADING_INDICATOR, RECOMMENDATIONS
	}

	public interface WishListActionListener {
		void onEmptyButtonClicked(View v);

		void onVariantsToggled(Product product, boolean expanded);

		void onProductCheckChanged(Product v, boolean isChecked);

		void onRecommendationsBound(ViewGroup viewGroup);

		void onProductSelected(Product product);

		void onProductLongPressed();
	}

	public interface CartChangeListener {
		void onCartArticleRemoved(Product product, int articleIndex);

		void onCartQuantityChanged(CartAddRemoveView cartView, int newInput, Product product, int quantity,
				int oldQuantity, double whoKnows, boolean whyKnows, int articleIndex);

		void onCartAddRemoveChanged(CartAddRemoveView cartView, int i, Product product, int old,
				int articleQuantity, double whoKnows, boolean custom_amount_mode, int articleIndex);

		void onCartDropDownChanged(CartDropDownView spinner, int i, Product product, int old, int articleQuantity,
				double whoKnows, boolean whyKnows, int articleIndex);
	}

	/**
	 * One holder class serves every layout. findViewById returns null for ids absent from the
	 * inflated layout, so only the fields bindItem uses for that view type are set.
	 */
	public class WishListViewHolder extends RecyclerView.ViewHolder {
		public final View rootView;

		public final TextView titleView;
		public final TextView descriptionView;
		public final ImageView productImage;
		private final CheckBox selectBox;
		public final TextView priceView;
		public final TextView searchResultAmount;
		public final TextView notificationTitle;
		public final TextView notificationText;
		private final RecyclerView variantList;
		public final Button reloadButton;
		private final ImageView variantArrow;

		private final CardView cardView;
		private final LinearLayout rootLayout;
		private final RatingBar ratingBar;

		public WishListViewHolder(View view) {
			super(view);

			rootView = view;
			titleView = (TextView) view.findViewById(R.id.title);
			descriptionView = (TextView) view.findViewById(R.id.description);
			productImage = (ImageView) view.findViewById(R.id.product_image);
			selectBox = (CheckBox) view.findViewById(R.id.product_select_box);
			priceView = (TextView) view.findViewById(R.id.price);
			searchResultAmount = (TextView) view.findViewById(R.id.search_result_amount);
			notificationTitle = (TextView) view.findViewById(R.id.notification_view_title);
			notificationText = (TextView) view.findViewById(R.id.notification_view_text);
			reloadButton = (Button) view.findViewById(R.id.reload_button);
			variantList = (RecyclerView) view.findViewById(R.id.product_variant_list);
			variantArrow = (ImageView) view.findViewById(R.id.variant_arrow_icon);
			cardView = (CardView) view.findViewById(R.id.card_view);
			rootLayout = (LinearLayout) view.findViewById(R.id.root_ll_view);
			ratingBar = (RatingBar) view.findViewById(R.id.rb_product_rating);
		}
	}
}
