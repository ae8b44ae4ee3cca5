/*
 * Shows one row per product variant in a RecyclerView, in a grid or list layout, with title,
 * rating, price, image, description and an optional voucher checkbox. Each holder inflates three
 * cart controls up front, and every bind attaches exactly one of them to the row's container based
 * on the article's availability and selection steps. Cart counts and voucher states are read from
 * the shared CartManager at bind time. User actions go back through the holder, which implements
 * the three cart-view listener interfaces, and from there to VariantActionListener with the holder
 * fields refreshed on the latest bind.
 */
package app.cart.variants

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cart.CartManager
import app.price.PriceFormatter
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView
import de.belvevel.lib.presentation.pdp.cartcomponent.CartNotificationView

class ReorderVariantAdapter(
        private val layoutMode: Int,
        private val variants: List<VariantData>,
        val listener: VariantActionListener,
        val activity: Activity,
        val contextConfig: ContextConfig)
    : RecyclerView.Adapter<ReorderVariantAdapter.VariantViewHolder>() {

    /**
     * Receives every user action from a row. Callers get the holder's current productId,
     * productPath, articleId, quantity, price and voucher checkbox state.
     */
    interface VariantActionListener {

        fun onVariantInfoRequested(position: Int, productPath: String)
        fun onVariantClicked(productId: String, productPath: String)
        fun onCartRemoveClicked(view: CartAddRemoveView, productId: String, productPath: String, count: Int, position: Int, quantity: Int, price: Double, voucherState: Boolean)
        fun onVoucherToggled(productId: String, quantity: Int, voucherState: Boolean)
        fun onCartAddClicked(view: CartAddRemoveView, productId: String, productPath: String, count: Int, position: Int, quantity: Int, price: Double, voucherState: Boolean, variantSize: Int)
        fun onCartDropdownChanged(view: CartDropDownView, productId: String, productPath: String, count: Int, position: Int, quantity: Int, price: Double, voucherState: Boolean)
    }

    companion object {
        /**
         * layoutMode equal to this value selects the grid item layout; any other value selects the
         * list layout.
         */
        const val GRID_LAYOUT = 0
    }
        /**
         * Looks up the article's current count in the cart. An id with no entry yields 0, so a
         * fresh add/remove or dropdown control starts empty.
         */
        private fun getInitialCartValue(contentProductId: Int): Int {
            var value = 0
            val cartQuantities: Map<Int, Int?> = CartManager.getInstance().cartQuantities
            if (cartQuantities.containsKey(contentProductId)) {
                value = cartQuantities[contentProductId]!!
            }
            return value
        }

    /**
     * Detaches the view from its current parent so it can be added to this holder's container.
     */
    private fun removeFromParent(view: View?) {
        if (view == null) {
            return
        }
        val parent = view.parent
        // A null or non-ViewGroup parent makes the elvis branch return, so only views really
        // attached to a group are removed.
        val group = if (parent is ViewGroup) parent else null ?: return
        group.removeView(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VariantViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemLayout = if (layoutMode == GRID_LAYOUT) {
            inflater.inflate(R.layout.grid_item_reorder_variant, parent, false)
        } else {
            inflater.inflate(R.layout.list_item_reorder_variant, parent, false)
        }
        // The cart controls are inflated with attachToRoot false and are not added here.
        // onBindViewHolder attaches one of them per bind, so each holder owns all three for its
        // whole life.
        val cartAddRemoveView = inflater.inflate(R.layout.view_add_remove_cart, parent, false) as CartAddRemoveView
        val cartDropDownView = inflater.inflate(R.layout.view_dropdown_cart, parent, false) as CartDropDownView
        val cartNotificationView = inflater.inflate(R.layout.view_notification_cart, parent, false) as CartNotificationView

        return VariantViewHolder(
                itemLayout,
                cartAddRemoveView,
                cartDropDownView,
                cartNotificationView
        )
    }

    override fun onBindViewHolder(holder: VariantViewHolder, position: Int) {
        val variant = variants[position]
        holder.productId = variant.productId
        holder.productPath = variant.productPath
        holder.title.text = variant.productTitle
        // Zero or negative ratings show as an empty bar rather than passing the raw value through.
        if (variant.rating > 0.0) {
            holder.ratingBar.rating = variant.rating.toFloat()
        } else {
            holder.ratingBar.rating = 0.0f
        }
        holder.articleId = variant.articleId
        holder.index = position
        val price = variant.price
        // The Double is formatted through toString before PriceFormatter adds currency and prefix,
        // so 12.5 is passed as "12.5". The raw value is also kept on the holder for cart
        // callbacks.
        holder.priceView.text = PriceFormatter.formatPriceWithCurrencyAndPrefix(contextConfig.currency, price.toString(), activity.getString(R.string.pdp_set_price_prefix))
        holder.price = price

        val requestOptions: RequestOptions = RequestOptions()
                .placeholder(R.drawable.product_placeholder)
                .centerCrop()
        // The view's context scopes the Glide request, and the placeholder shows until the image
        // loads or when loading fails.
        Glide.with(holder.title.context)
                .load(variant.productImage)
                .apply(requestOptions)
                .into(holder.imageView)
        val article = variant.article
        holder.descriptionView.text = article.description
        // This value is what the cart and voucher callbacks later report as quantity.
        holder.quantity = article.variantId.toInt()
        // Exactly one cart control is chosen. An unavailable article gets the notification view,
        // no selection steps gets add/remove, and otherwise the dropdown is used.
        // A view can have only one parent, and addView throws IllegalStateException otherwise. A
        // recycled holder may still have any of them attached from an earlier bind.
        listOf(holder.notificationView, holder.addRemoveView, holder.dropDownView).forEach { removeFromParent(it) }
        if (!article.available) {
            holder.container.addView(holder.notificationView)
        } else if (article.selectionSteps == null) {
            holder.addRemoveView.setInitialCartValue(getInitialCartValue(variant.articleId))
            holder.container.addView(holder.addRemoveView)
        } else {
            holder.dropDownView.setSpinnerItems(article.selectionSteps)
            holder.dropDownView.setInitialCartValue(getInitialCartValue(variant.articleId))
            holder.container.addView(holder.dropDownView)
        }

        // A null or empty label hides the voucher box entirely. The spacer checkbox becomes
        // INVISIBLE, which still takes layout space, so rows without a voucher keep the gap where
        // the box would be.
        val voucherLabel = article.articleVoucherPrice.voucherLabel
        if (voucherLabel == null || voucherLabel.isEmpty()) {
            holder.whiteSpaceCheckBox.visibility = View.INVISIBLE
            holder.voucherCheckBox.visibility = View.GONE
        } else {
            bindVoucher(holder, variant)
        }
    }

    /**
     * The spacer is switched to GONE here because the real voucher checkbox now fills that slot.
     */
    private fun bindVoucher(holder: VariantViewHolder, variant: VariantData) {
        holder.whiteSpaceCheckBox.visibility = View.GONE
        holder.voucherCheckBox.visibility = View.VISIBLE

        holder.voucherLabel = variant.article.articleVoucherPrice.voucherLabel
        val voucherState = CartManager.getInstance().voucherStates
        // A missing entry or a false value both leave the box unchecked; only an explicit true
        // checks it.
        val stateForCart = voucherState[variant.articleId]
        holder.voucherCheckBox.isChecked = stateForCart == true

        // One drawable is fetched per bind and captured by the listener below, so later toggles
        // retint and reassign the same instance.
        val voucherBackground = ContextCompat.getDrawable(activity, R.drawable.background_voucher_discount)
        if (voucherBackground != null) {
            applyVoucherState(holder.voucherCheckBox.isChecked, holder, voucherBackground)
        }

        // The listener is set after isChecked, so restoring the saved state above does not go
        // through this listener's callback. Each later change, including one made by
        // uncheckVoucherIfZero, restyles the box and notifies onVoucherToggled.
        holder.voucherCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (voucherBackground != null) {
                applyVoucherState(isChecked, holder, voucherBackground)
            }
            listener.onVoucherToggled(holder.productId, holder.quantity, isChecked)
        }
    }

    /**
     * Both texts substitute the holder's label for the {voucher_discount} token. For example, a
     * label of "10%" turns "{voucher_discount}" into "10%". The checked state picks the "applied"
     * text and a light primary MULTIPLY tint; unchecked picks the "apply" text and a white tint.
     */
    private fun applyVoucherState(isChecked: Boolean, holder: VariantViewHolder, voucherBackground: Drawable) {
        val voucherText = activity.getString(R.string.apply_article_based_voucher)
        val voucherTextActive = activity.getString(R.string.article_based_voucher_applied)
        val voucherTextFinal = voucherText.replace("{voucher_discount}", holder.voucherLabel)
        val voucherTextActiveFinal = voucherTextActive.replace("{voucher_discount}", holder.voucherLabel)

        holder.voucherCheckBox.text = voucherTextFinal

        if (isChecked) {
            voucherBackground.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.app_primary_ultralight), PorterDuff.Mode.MULTIPLY)
            holder.voucherCheckBox.text = voucherTextActiveFinal
        } else {
            voucherBackground.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.app_white_mid), PorterDuff.Mode.MULTIPLY)
            holder.voucherCheckBox.text = voucherTextFinal
        }

        holder.voucherCheckBox.background = voucherBackground
    }

    override fun getItemCount(): Int {
        return variants.size
    }

    /**
     * Inner class, so it can reach the adapter's listener. Its mutable fields are overwritten on
     * every bind, so callbacks always report the variant currently shown.
     */
    inner class VariantViewHolder(itemView: View, val addRemoveView: CartAddRemoveView,
                                  val dropDownView: CartDropDownView,
                                  val notificationView: CartNotificationView)
        : RecyclerView.ViewHolder(itemView), CartDropDownView.CartDropDownListener, CartAddRemoveView.CartAddRemoveListener, CartNotificationView.CartNotificationListener {

        /**
         * Assigned in every onBindViewHolder before the row is shown; the item click handler reads
         * it, along with productPath.
         */
        lateinit var productId: String
        lateinit var productPath: String
        var articleId: Int = 0
        var quantity: Int = 0
        var price: Double = 0.0
        var index: Int = 0
        var voucherLabel: String = ""
        val container = itemView.findViewById<FrameLayout>(R.id.fl_cartView_container)

        val title: TextView = itemView.findViewById(R.id.tv_product_title)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_product_description)
        val imageView: ImageView = itemView.findViewById(R.id.product_image)
        val ratingBar: RatingBar = itemView.findViewById(R.id.ratingbar)
        val priceView: TextView = itemView.findViewById(R.id.price)
        val voucherCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox_voucherDiscount)
        var whiteSpaceCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.white_space)

        /**
         * The holder registers itself once as the listener of all three cart controls. This is
         * safe across rebinds because the controls never change owner.
         */
        init {
            addRemoveView.setCartAddRemoveViewListener(this)
            dropDownView.setCartDropDownViewListener(this)
            notificationView.setCartNotificationViewListener(this)

            itemView.setOnClickListener { listener.onVariantClicked(productId, productPath) }
        }

        /**
         * Only a drop to zero unchecks. Through the checked-change listener, that also sends
         * onVoucherToggled with false if the box was checked.
         */
        private fun uncheckVoucherIfZero(count: Int) {
            if (count == 0) {
                voucherCheckBox.isChecked = false
            }
        }

        override fun onNotificationRequested() {
            listener.onVariantInfoRequested(articleId, productPath)
        }

        override fun onValueChanged(view: CartDropDownView, productId: Int, availability: Boolean) {
            // The dropdown's reported value goes in the count slot, and articleId goes in the
            // position slot.
            listener.onCartDropdownChanged(view, this.productId, productPath, productId, articleId, quantity, price, voucherCheckBox.isChecked)
        }

        override fun onCountIncreased(view: CartAddRemoveView, newCount: Int, isRemovable: Boolean) {
            // The holder's bind position is passed as the final argument.
            listener.onCartAddClicked(view, productId, productPath, newCount, articleId, quantity, price, voucherCheckBox.isChecked, index)
        }

        override fun onCountDecreased(view: CartAddRemoveView, newCount: Int) {
            listener.onCartRemoveClicked(view, productId, productPath, newCount, articleId, quantity, price, voucherCheckBox.isChecked)
            // This runs after the listener call, so the removal is reported with the voucher state
            // it had before any uncheck.
            uncheckVoucherIfZero(newCount)
        }

        override fun onBellTapped() {
            listener.onVariantInfoRequested(articleId, productPath)
        }
    }
}
