/*
 * Shows the cart's articles as rows in a RecyclerView. Each row has name, variant, prices,
 * subtotal, image, voucher label and one quantity control. Assigning articleList diffs it against
 * the previous list and sends the changes to the adapter. For each row, onCreateViewHolder
 * inflates the row and both quantity controls, and bindArticle copies the article's fields into
 * the holder and attaches one of the controls. The holder then passes row clicks, menu choices and
 * quantity changes to the constructor callbacks, along with those copied fields. Starting
 * quantities are read from CartManager's cartQuantities map.
 */
package app.cart

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.adobe.marketing.mobile.MobileCore
import com.bumptech.glide.Glide
import de.bitiba.R
import app.core.setStrikeThrough
import app.function.Function10
import app.function.Function11
import app.function.Function2
import app.function.Function3
import de.belvevel.lib.api.model.cart.Article
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView
import de.belvevel.lib.presentation.pdp.tabs.detail.ArticleType
import app.cart.CartManager
import app.price.PriceFormatter
import kotlin.properties.Delegates

/**
 * The holder calls these callbacks with its bound fields. The dropdown callback gets name, view,
 * productId, productPath, new value, articleId, selectedQuantity, price, hasVoucher and
 * itemPosition. The add/remove callback gets the same values plus true for an increase or false
 * for a decrease.
 */
class CartOverviewAdapter(
    val context: Context,
    val contextConfig: ContextConfig,
    private val onVariantCardClick: (String, String) -> Unit,
    private val removeItemFromMenu: (String, Int) -> Unit,
    private val moveToWishListFromMenu: (String, Int, Int) -> Unit,
    private val onDropdownCartSelection: (String, CartDropDownView, String, String, Int, Int, Int, Double, Boolean, Int) -> Unit,
    private val onAddRemoveCartSelection: (String, CartAddRemoveView, String, String, Int, Int, Int, Double, Boolean, Int, Boolean) -> Unit
) : RecyclerView.Adapter<CartOverviewAdapter.CartViewHolder>() {

    /**
     * Each assignment diffs the old list against the new one. Rows match by id, and rows that
     * match by id but differ by == are marked changed. For example, going from ids [1, 2] to [2]
     * sends a single removal at position 0.
     */
    var articleList: List<Article> by Delegates.observable<List<Article>>(emptyList()) { _, oldList, newList ->
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                (oldList[oldItemPosition].id == newList[newItemPosition].id)

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                (oldList[oldItemPosition] == newList[newItemPosition])

            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = newList.size

        }).dispatchUpdatesTo(this@CartOverviewAdapter)
    }

    // VIEW HOLDER
    inner class CartViewHolder(view: View, val addRemoveView: CartAddRemoveView, val dropDownView: CartDropDownView)
        : RecyclerView.ViewHolder(view), CartDropDownView.CartDropDownListener, CartAddRemoveView.CartAddRemoveListener {
        /**
         * bindArticle writes these fields so the listeners can report an article without going
         * back to articleList. itemPosition stays -1 until the first bind.
         */
        var articleId = 0
        private var selectedQuantity = 0
        var price: Double = 0.0
        /**
         * Reading productId or productPath before bindArticle assigns them throws
         * UninitializedPropertyAccessException. productPath is assigned only when the article has
         * a productLink; otherwise it keeps the value from an earlier bind.
         */
        lateinit var productId: String
        lateinit var productPath: String
        var hasVoucher: Boolean = false
        var productName: String = ""
        var type:String = ""
        var itemPosition = -1
        val containerView: FrameLayout = view.findViewById(R.id.fl_cartViewContainer)
        val nameView: TextView = view.findViewById(R.id.tv_productName)
        val variantNameView: TextView = view.findViewById(R.id.tv_variantName)
        val imageView: ImageView = view.findViewById(R.id.iv_productImage)
        val beforePriceView: TextView = view.findViewById(R.id.tv_beforePrice)
        val priceView: TextView = view.findViewById(R.id.tv_price)
        val totalPriceView: TextView = view.findViewById(R.id.tv_totalPrice)
        val contextMenuView: ImageView = view.findViewById(R.id.iv_contextMenu)
        val voucherLabelView: TextView = view.findViewById(R.id.tv_cartOverviewABV_Label)
        val voucherBeforePriceView: TextView = view.findViewById(R.id.tv_beforePriceABV)

        /**
         * The holder registers itself on both controls once, at creation, so whichever control
         * bindArticle attaches later already reports to this holder.
         */
        init {
            addRemoveView.setCartAddRemoveViewListener(this)
            dropDownView.setCartDropDownViewListener(this)
            view.setOnClickListener {
                // Every handled type logs an analytics action. Only "Standard" also opens the
                // variant card with productId and productPath. Any other type does nothing.
                if (type == "Standard" && type.isNotEmpty()) {
                    MobileCore.trackAction("app.cart.click: standard_product_cart", null)
                    onVariantCardClick.invoke(productId, productPath)
                } else if (type == "SavingsPlan") {
                    MobileCore.trackAction("app.cart.click: saving_plan_product_cart", null)
                } else if (type == "Bonus") {
                    MobileCore.trackAction("app.cart.click: bonus_product_cart", null)
                }
            }

            contextMenuView.setOnClickListener {
                // A new popup is built on each tap, anchored to the menu icon and aligned to its
                // end.
                val popupMenu = PopupMenu(context, contextMenuView)
                popupMenu.inflate(R.menu.cart_product_details_menu)
                popupMenu.gravity = Gravity.END
                popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem ->

                    when (menuItem.itemId) {
                        R.id.move_to_wishlist -> {
                            // productId is a String, so a psId that is not numeric makes toInt
                            // throw NumberFormatException here.
                            moveToWishListFromMenu(productName, productId.toInt(), articleId)
                        }

                        R.id.remove_cart -> {
                            removeItemFromMenu(productName, articleId)
                        }
                    }
                    // Every menu item counts as handled, including ids not matched above.
                    return@OnMenuItemClickListener true
                })
                popupMenu.show()
            }
        }

        override fun onValueChanged(view: CartDropDownView, value: Int, fromUser: Boolean) {
            // fromUser is not checked, so every value the dropdown reports is forwarded.
            onDropdownCartSelection(productName, view, productId, productPath, value, articleId, selectedQuantity, price, hasVoucher, itemPosition)
        }

        /**
         * Notification requests from the dropdown are ignored.
         */
        override fun onNotificationRequested() {}

        override fun onCountIncreased(view: CartAddRemoveView, count: Int, fromUser: Boolean) {
            // The final argument marks the direction: true here, false in onCountDecreased.
            onAddRemoveCartSelection(productName, view, productId, productPath, count, articleId, selectedQuantity, price, hasVoucher, itemPosition, true)
        }

        override fun onCountDecreased(view: CartAddRemoveView, count: Int) {
            onAddRemoveCartSelection(productName, view, productId, productPath, count, articleId, selectedQuantity, price, hasVoucher, itemPosition, false)
        }
    }

    private fun bindArticle(holder: CartViewHolder, position: Int) {
        val article = articleList[position]
        // Both psId and type are asserted non-null, so an article missing either throws
        // NullPointerException during binding.
        holder.productId = article.psId!!
        article.productLink?.let { holder.productPath = it }
        article.name?.let { holder.productName = it }
        holder.nameView.text = article.name
        holder.variantNameView.text = article.variantName
        holder.articleId = article.id
        holder.type = article.type!!
        holder.itemPosition = position

        // Rows of any other type are made non-clickable, so taps on them do not reach the click
        // listener.
        if (holder.type == "Standard" || holder.type == "SavingsPlan" || holder.type == "Bonus") {
            holder.itemView.isClickable = true
        } else {
            holder.itemView.isClickable = false
        }

        // Only runs when priceType is present. The standard type shows just the price in caption
        // style. Any other type also shows beforePrice; its suffix is taken from index 0 and the
        // price suffix from index 1, so getPriceSuffixes must return an array of at least two
        // entries.
        article.priceType?.let { price ->
            val priceSuffixes: Array<String>? = PriceFormatter.getPriceSuffixes(context, price)
            if (price == ArticleType.standard.value) {
                holder.beforePriceView.setVisibility(View.GONE)
                article.price?.let {
                    // The value is converted to Double and its toString is passed on, so 4 reaches
                    // the formatter as "4.0".
                    val price: Double = it.toDouble()
                    holder.priceView.text = PriceFormatter.formatPrice(contextConfig.currency, price.toString())
                    holder.price = price
                }
                holder.priceView.setTextAppearance(R.style.Text_Caption_C1)
            } else {
                holder.beforePriceView.visibility = View.VISIBLE
                article.beforePrice?.let {
                    val price: Double = it.toDouble()
                    holder.beforePriceView.text = PriceFormatter.formatPriceWithSuffix(
                        contextConfig.currency,
                        price.toString(),
                        priceSuffixes!![0]
                    )
                }
                article.price?.let {
                    val price: Double = it.toDouble()
                    holder.priceView.text =
                            PriceFormatter.formatPriceWithSuffix(contextConfig.currency, price.toString(), priceSuffixes!![1])
                    holder.price = price
                }
            }
        }
        // The subtotal text is set only when subtotal is present.
        article.subtotal?.let {
            holder.totalPriceView.text =
                    PriceFormatter.formatPrice(contextConfig.currency, it.toDouble().toString())
        }

        // Shows the placeholder drawable until the picture loads, then center-crops it into the
        // image view.
        Glide.with(context)
            .load(article.pictureUrl)
            .apply(RequestOptions().placeholder(R.drawable.product_placeholder).centerCrop())
            .into(holder.imageView)

        // A view can have only one parent, and addView throws IllegalStateException if it is still
        // attached, so a rebound row drops the control it showed before.
        listOf(holder.addRemoveView, holder.dropDownView).forEach { detachFromParent(it) }
        // Only an explicitly empty quantity list uses the add/remove control
        if (article.selectableQuantity?.size == 0) {
            // The starting value comes from CartManager, so it shows 0 when the article has no
            // entry there.
            holder.addRemoveView.setInitialCartValue(getCartQuantity(article.id))
            holder.containerView.addView(holder.addRemoveView)
        } else {
            holder.dropDownView.setSpinnerItems(article.selectableQuantity)
            holder.dropDownView.setInitialCartValue(getCartQuantity(article.id))
            holder.containerView.addView(holder.dropDownView)
        }
        // The label reads "-", the voucher label and a localized suffix. The pre-discount price is
        // shown struck through.
        article.articleBasedVoucher?.let {
            holder.voucherLabelView.visibility = View.VISIBLE
            holder.hasVoucher = true
            val labelString = "-${it.voucherLabel} ${context.resources.getString(R.string.native_cart_abv_label)}"
            holder.voucherLabelView.text = labelString
            holder.voucherBeforePriceView.visibility = View.VISIBLE
            holder.voucherBeforePriceView.text = PriceFormatter.formatPrice(contextConfig.currency, it.priceBeforeDiscount.toString())
            holder.voucherBeforePriceView.setStrikeThrough()
        }
        // Resets the voucher state and views, so a rebound row does not keep the voucher of an
        // earlier article.
        if (article.articleBasedVoucher == null) {
            holder.hasVoucher = false
            holder.voucherLabelView.visibility = View.GONE
            holder.voucherBeforePriceView.visibility = View.GONE
        }
        if(article.type.equals("SavingsPlan")) {
            // INVISIBLE rather than GONE hides the menu and the quantity control while keeping
            // their space in the layout.
            holder.contextMenuView.visibility = View.INVISIBLE
            holder.containerView.visibility = View.INVISIBLE
        } else {
            holder.contextMenuView.visibility = View.VISIBLE
            holder.containerView.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the view is null or its parent is not a ViewGroup.
     */
    private fun detachFromParent(view: View?) {

        if (view == null) {
            return
        }
        if (view.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }

    }

    private fun getCartQuantity(id: Int): Int {
        // The map value is converted with toInt. For example, with entries {12: 3}, id 12 gives 3
        // and id 13 gives 0.
        return if (CartManager.getInstance().cartQuantities.containsKey(id)) {
            CartManager.getInstance().cartQuantities[id]!!.toInt()
        } else 0
    }

    override fun getItemCount(): Int = articleList.size

    companion object {}
    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        with(holder) {
            // A holder marked non-recyclable is not put into the recycled pool, so rows coming
            // back into view get newly created holders and controls.
            this.setIsRecyclable(false)
        }
        bindArticle(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // All three views are inflated with the parent for layout params but not attached;
        // bindArticle later adds one control to containerView.
        val cartView = inflater.inflate(R.layout.list_item_cart_overview, parent, false)
        val cartAndRemoveView = inflater.inflate(R.layout.view_add_remove_cart, parent, false) as CartAddRemoveView
        val cartDropDownView = inflater.inflate(R.layout.view_dropdown_cart, parent, false) as CartDropDownView
        return CartViewHolder(cartView, cartAndRemoveView, cartDropDownView)
    }
}
