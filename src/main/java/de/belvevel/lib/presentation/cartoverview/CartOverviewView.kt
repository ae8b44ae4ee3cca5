/*
 * Renders a shopping-cart screen as a custom layout: the article list, the coupon list, a price
 * summary with shipping, logistics and payment fee rows, a delivery-country picker, empty and
 * failure states, a timed feedback bar and an auto-advancing banner slider. Nearly every user
 * action goes to one ActionListener held in a lateinit field, so setActionListener must run before
 * any callback can fire, including the onCartEmpty call made by the state methods. The adapters
 * are lateinit too: setupProductAdapter must precede setArticles, and setupCouponAdapter must
 * precede setDiscounts, showCoupons and coupon removal. bindSummary also installs the scroll logic
 * and timers that show or hide the bottom checkout container.
 */
package de.belvevel.lib.presentation.cartoverview

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import de.bitiba.R
import de.belvevel.lib.api.model.cart.Article
import de.belvevel.lib.api.model.cart.CartModel
import de.belvevel.lib.api.model.cart.Discount
import de.belvevel.lib.api.model.cart.logisticsfees.LogisticFee
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView
import app.cart.CartOverviewAdapter
import app.cart.banner.SliderAdapter
import app.cart.banner.SliderItemNativeCart as SliderItem
import app.coupon.DiscountAdapter
import app.core.isViewVisible
import de.bitiba.R.id as ViewIds
import app.ui.HalfSpacingDecoration
import app.ui.PetTypes
import app.ui.ShareHelper.animateVisibility
import shipping.country.CountryAdapter
import shipping.country.CountryModel
import app.price.PriceFormatter
import java.util.Locale

/**
 * Inflated from XML through the two-argument constructor; it is its own click listener for both
 * checkout buttons, which onFinishInflate wires up.
 */
class CartOverviewView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs), View.OnClickListener {
    private lateinit var sliderAdapter: SliderAdapter
    private lateinit var sliderHandler: Handler
    /**
     * One handler serves both feedback bars, so clearing its messages in either show method also
     * cancels a pending hide scheduled by the other.
     */
    private val feedbackHandler = Handler()
    /**
     * Built in setupSlider right after sliderHandler, so the isInitialized check on sliderHandler
     * in startSlider and stopSlider also covers this field.
     */
    private lateinit var sliderRun: Runnable
    /**
     * Hide and show each have their own flag; a flag is false while that direction's 100 ms timer
     * is pending, so rapid scroll events start at most one timer per direction.
     */
    private var bottomHideReady: Boolean = true
    private var bottomShowReady: Boolean = true
    private lateinit var applyNowButton: TextView
    private lateinit var actionListener: ActionListener
    /**
     * Assigned only in bindSummary when a Logistics fee and a logistic fee object are both
     * present; the logistics row's click handler reads it.
     */
    private lateinit var contextConfig: ContextConfig
    private lateinit var cartOverviewAdapter: CartOverviewAdapter
    private lateinit var rvCouponCode: RecyclerView
    private lateinit var couponAdapter: DiscountAdapter

    /**
     * Does nothing before setupSlider has run. Otherwise it queues one advance after 3 s;
     * onPageSelected later replaces any extra queued copies.
     */
    fun startSlider() {
        if (::sliderHandler.isInitialized) {
            sliderHandler.postDelayed(
                sliderRun,
                3000
            )
        }
    }

    /**
     * Removes every queued advance, but a manual swipe triggers onPageSelected, which queues a new
     * one.
     */
    fun stopSlider() {
        if (::sliderHandler.isInitialized) {
            sliderHandler.removeCallbacks(
                sliderRun
            )
        }
    }

    /**
     * Shows the empty state with the same visibility as a failure but keeps the explore label; the
     * button's click handler is replaced on each call, which overrides the retry handler set by
     * showFailure.
     */
    fun showExploreState(withPetType: Boolean) {
        updateCartVisibility(withPetType, View.GONE, View.VISIBLE)
        findViewById<Button>(ViewIds.empty_state_button).setOnClickListener {
            actionListener.onExploreClick()
        }
    }

    /**
     * Each lambda forwards straight to actionListener, which is read when an event fires, so the
     * listener may be set after this call. Argument order changes along the way:
     * removeItemFromMenu gives (title, quantity) and onQuantityChanged receives (quantity, title).
     * The contextConfig given here does not set the field of the same name.
     */
    fun setupProductAdapter(contextConfig: ContextConfig) {
        cartOverviewAdapter = CartOverviewAdapter(
            context = context,
            contextConfig = contextConfig,
            onVariantCardClick = { productId, productPath ->
                actionListener.onProductClick(productId, productPath)
            },
            removeItemFromMenu = { productTitle, quantity ->
                actionListener.onQuantityChanged(quantity, productTitle)
            },
            moveToWishListFromMenu = { productTitle, position, quantity ->
                actionListener.onItemQuantityChanged(position, quantity, productTitle)
            },
            onDropdownCartSelection = { productTitle, value,
                                  productId,
                                  productPath,
                                  quantity,
                                  quantityIncrement,
                                  maxQuantity,
                                  price,
                                  flat2,
                                  int1 ->
                actionListener.onDropDownChanged(
                    productTitle,
                    value,
                    productId,
                    productPath,
                    quantity,
                    quantityIncrement,
                    maxQuantity,
                    price,
                    flat2,
                    int1,
                )
            },
            onAddRemoveCartSelection = { productTitle, addRemoveView,
                                 productId,
                                 productPath,
                                 quantity,
                                 quantityIncrement,
                                 maxQuantity,
                                 price,
                                 flat2,
                                 int2,
                                 flat3 ->
                actionListener.onAddRemoveClick(
                    productTitle,
                    addRemoveView,
                    productId,
                    productPath,
                    quantity,
                    quantityIncrement,
                    maxQuantity,
                    price,
                    flat2,
                    int2,
                    flat3
                )
            }
        )
    }

    /**
     * Must run after inflation because it looks up the coupon list view; a remove tap goes through
     * removeCoupon.
     */
    fun setupCouponAdapter(contextConfig: ContextConfig) {
        rvCouponCode = findViewById(R.id.rv_coupons_code)
        couponAdapter = DiscountAdapter({ discount ->
            removeCoupon(discount)
        }, contextConfig)
        rvCouponCode.layoutManager = LinearLayoutManager(context)
        rvCouponCode.adapter = couponAdapter

    }

    /**
     * Hides the whole coupon list, not only the removed row; showCoupons makes it visible again.
     */
    private fun removeCoupon(discount: Discount) {
        actionListener.onCouponRemoved(discount)
        rvCouponCode.visibility = View.GONE
    }

    /**
     * Throws if setupProductAdapter has not run, because cartOverviewAdapter is lateinit. A new
     * layout manager is set on every call, while the item decoration is added only once in
     * onFinishInflate.
     */
    fun setArticles(articles: List<Article>) {
        findViewById<RecyclerView>(ViewIds.articles_recycler_view).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ViewIds.articles_recycler_view).adapter = cartOverviewAdapter
        cartOverviewAdapter.articleList = articles
    }

    /**
     * Replaces the name text's click listener, so a tap reports the most recently bound name and
     * description.
     */
    private fun bindPaymentFee(name: String, str: String) {
        findViewById<TextView>(ViewIds.payment_fee_name).setOnClickListener {
            actionListener.onPaymentInfoClick(name, str)
        }
    }

    /**
     * The click handler checks for null when tapped, so a null fee gives a row that ignores taps.
     */
    private fun bindLogisticFee(logisticFee: LogisticFee?) {
        findViewById<View>(ViewIds.logistics_fee_layout).setOnClickListener {
            logisticFee?.let {
                actionListener.onLogisticFeeClick(context, contextConfig, it)
            }
        }
    }



    fun bindSummary(cartModel: CartModel, contextConfig: ContextConfig) {
        cartModel.summary?.subTotal?.let {
            findViewById<TextView>(ViewIds.subtotal_price).text = PriceFormatter.formatPrice(
                contextConfig.currency,
                it.toDouble().toString()
            )
        }
        cartModel.summary?.grandTotal?.let {
            findViewById<TextView>(ViewIds.grand_total_price).text = PriceFormatter.formatPrice(
                contextConfig.currency,
                it.toDouble().toString()
            )
            findViewById<TextView>(ViewIds.bottom_grand_total_price).text = PriceFormatter.formatPrice(
                contextConfig.currency,
                it.toDouble().toString()
            )
        }


        // A null fee list leaves all fee rows as they were. An empty list resets shipping to the
        // info text and hides the logistics and payment rows.
        cartModel.fees?.let {
            if (it.isNotEmpty()) {
                // Each fee writes its own row; a row is reset only when no fee of its type is listed.
                cartModel.fees?.forEach { fee ->

                    if (fee.type == "Shipping") {
                        findViewById<TextView>(ViewIds.shipping_title).text =
                            resources.getString(R.string.native_cart_shipping_title) + ":"
                        findViewById<TextView>(ViewIds.shipping_info_text).visibility = View.GONE
                        findViewById<TextView>(ViewIds.shipping_price).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.shipping_price).text =
                            PriceFormatter.formatPrice(contextConfig.currency, fee.absolutePrice?.toString())
                    } else if (it.none { f -> f.type == "Shipping" }) {
                        findViewById<TextView>(ViewIds.shipping_title).text =
                            resources.getString(R.string.native_cart_shipping_title) + ":"
                        findViewById<TextView>(ViewIds.shipping_info_text).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.shipping_price).visibility = View.GONE
                    }

                    if (fee.type == "Logistics") {
                        findViewById<View>(ViewIds.logistics_fee_layout).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.logistics_fee_name).text = fee.name
                        findViewById<TextView>(ViewIds.logistics_fee_price).text = PriceFormatter.formatPrice(
                            contextConfig.currency,
                            fee.absolutePrice.toString()
                        )
                        // The field is stored before the click handler is bound, because that
                        // handler reads contextConfig from the field.
                        cartModel.logisticFee?.let {
                            this.contextConfig = contextConfig
                            bindLogisticFee(it)
                        }
                    } else if (it.none { f -> f.type == "Logistics" }) {
                        findViewById<View>(ViewIds.logistics_fee_layout).visibility = View.GONE
                    }
                    if (fee.type == "Payment") {
                        findViewById<View>(ViewIds.payment_fee_layout).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.payment_fee_name).text = fee.name
                        findViewById<TextView>(ViewIds.payment_fee_price).text =
                            PriceFormatter.formatPrice(contextConfig.currency, fee.absolutePrice.toString())
                        // The payment click handler is rebound only when the fee has both a name
                        // and a description; otherwise the previous handler stays.
                        fee.name?.let { name ->
                            fee.description?.let { str ->
                                bindPaymentFee(
                                    name,
                                    str
                                )
                            }
                        }
                    } else if (it.none { f -> f.type == "Payment" }) {
                        findViewById<View>(ViewIds.payment_fee_layout).visibility = View.GONE
                    }
                }
            } else {
                findViewById<TextView>(ViewIds.shipping_title).text =
                    resources.getString(R.string.native_cart_shipping_title) + ":"
                findViewById<TextView>(ViewIds.shipping_info_text).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.shipping_price).visibility = View.GONE
                findViewById<View>(ViewIds.logistics_fee_layout).visibility = View.GONE
                findViewById<View>(ViewIds.payment_fee_layout).visibility = View.GONE
            }
        }
        // Each bindSummary call replaces the scroll listener and starts a new 200 ms check of the
        // bottom container.
        setupScrollListener()
        updateBottomContainer()
    }

    // Shows the bottom container while neither the fixed checkout button nor the
    // recommendations are on screen, and hides it again otherwise.
    private fun setupScrollListener() {
        findViewById<NestedScrollView>(ViewIds.cart_scroll_view).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int ->
                val shouldShowBottom =
                    !findViewById<View>(ViewIds.fix_checkoutButtonLayout).isViewVisible &&
                        !findViewById<LinearLayout>(ViewIds.view_recommendations_container).isViewVisible
                // Shows the container only if it is currently hidden. The value computed at scroll
                // time is passed to the animation 100 ms later without being checked again.
                if (shouldShowBottom && !findViewById<LinearLayout>(ViewIds.bottom_container).isViewVisible) {
                    if (bottomShowReady) {
                        bottomShowReady = false
                        object : CountDownTimer(100, 100) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                animateVisibility(
                                    shouldShowBottom,
                                    findViewById(ViewIds.bottom_container),
                                    findViewById(ViewIds.bottom_summary_layout)
                                )
                                bottomShowReady = true
                            }
                        }.start()
                    }
                    return@OnScrollChangeListener
                }
                if (!shouldShowBottom) {
                    // Hides the container only when it is visible and no hide timer is already
                    // pending. Because the show flag is separate, a pending show does not block a
                    // hide.
                    if (findViewById<LinearLayout>(ViewIds.bottom_container).isViewVisible && bottomHideReady) {
                        bottomHideReady = false
                        object : CountDownTimer(100, 100) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                animateVisibility(
                                    shouldShowBottom,
                                    findViewById(ViewIds.bottom_container),
                                    findViewById(ViewIds.bottom_summary_layout)
                                )
                                bottomHideReady = true
                            }
                        }.start()
                    }
                }
            }
        )
    }

    /**
     * After 200 ms the container is hidden if the fixed checkout layout is visible and shown
     * otherwise. Unlike the scroll path, this check ignores the recommendations container and the
     * ready flags.
     */
    private fun updateBottomContainer() {
        object : CountDownTimer(200, 200) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (findViewById<View>(ViewIds.fix_checkoutButtonLayout).isViewVisible) {
                    animateVisibility(
                        false,
                        findViewById(ViewIds.bottom_container),
                        findViewById(ViewIds.bottom_summary_layout)
                    )
                } else {
                    animateVisibility(
                        true,
                        findViewById(ViewIds.bottom_container),
                        findViewById(ViewIds.bottom_summary_layout)
                    )
                }
            }
        }.start()
    }

    /**
     * Keeps only discounts that carry a coupon code, so [A with a code, B without] becomes [A].
     * Kotlin's filter builds an ArrayList, so the safe cast normally succeeds; a null discount
     * list gives the adapter an empty list.
     */
    fun setDiscounts(cartModel: CartModel) {
        val activeDiscounts =
            cartModel.discounts?.filter { it.couponCode != null } as? ArrayList<Discount>
        activeDiscounts?.let {
            couponAdapter.discount = it
        } ?: run { couponAdapter.discount = ArrayList() }
    }

    /**
     * The cast throws if the list passed in is not an ArrayList at runtime. The list view is made
     * visible again here after removeCoupon hid it.
     */
    fun showCoupons(discounts: List<Discount>) {
        rvCouponCode.visibility = View.VISIBLE
        couponAdapter.discount = discounts as ArrayList<Discount>
    }

    /**
     * The selector is shown only when a selected country name exists; otherwise its visibility
     * stays as it was. One adapter is built per call and reused by every popup, while each tap
     * creates a new popup.
     */
    fun bindCountries(cartModel: CartModel, countries: List<CountryModel>) {
        cartModel.selectedDeliveryCountryName?.let {
            findViewById<TextView>(ViewIds.shipping_country_selector).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.shipping_country_selector).text = it
        }
        val adapter = CountryAdapter(context, countries)
        findViewById<TextView>(ViewIds.shipping_country_selector).setOnClickListener { clickedView ->
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so the PopupWindow alone sizes the view.
            val popupView = layoutInflater.inflate(R.layout.shippable_country_list, null)

            // Converts 250 dp to pixels for the current screen; at a density of 2.0 this gives 500
            // px.
            val width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                250f,
                resources.displayMetrics
            )
            val height = ViewGroup.LayoutParams.WRAP_CONTENT

            // The final true makes the popup focusable, so it takes input and closes on an outside
            // tap.
            val popupWindow = PopupWindow(popupView, width.toInt(), height, true)
            val countryListView: ListView = popupView.findViewById(R.id.lv_countryList)

            countryListView.adapter = adapter
            // Reports the country's shortName to the listener, shows its full name in a toast and
            // closes the popup.
            countryListView.setOnItemClickListener { _, _, position, _ ->
                val selectedCountry = countries[position]
                Toast.makeText(context, selectedCountry.country, Toast.LENGTH_SHORT).show()
                actionListener.onCountrySelected(selectedCountry.shortName)
                popupWindow.dismiss()
            }

            popupWindow.showAsDropDown(findViewById<TextView>(ViewIds.shipping_country_selector))
        }
    }

    /**
     * A null country name leaves the delivery-country text unchanged.
     */
    fun bindDeliveryCountry(cartModel: CartModel) {
        cartModel.selectedDeliveryCountryName?.let {
            findViewById<TextView>(ViewIds.delivery_country_name).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.delivery_country_name).text = it
        }
    }

    /**
     * Shows the cart views and hides the empty state; since the cart is visible, no empty callback
     * fires.
     */
    fun showCartContent(withPetType: Boolean) {
        updateCartVisibility(withPetType, View.VISIBLE, View.GONE)
    }

    /**
     * Starts from the same visibility as the explore state, then swaps in the failure text and
     * label, sets the root background from a color resource and hides the recommendations that
     * updateCartVisibility had just shown.
     */
    fun showFailure(withPetType: Boolean) {
        updateCartVisibility(withPetType, View.GONE, View.VISIBLE)
        val drawable: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.color.app_white_dark,
            context.theme
        )
        findViewById<CartOverviewView>(ViewIds.cart_overview_root).background = drawable
        findViewById<AppCompatTextView>(ViewIds.empty_state_info_text).text =
            resources.getString(R.string.native_cart_fail_page_info)
        findViewById<Button>(ViewIds.empty_state_button).text =
            resources.getString(R.string.native_cart_fail_button_label)
        findViewById<LinearLayout>(ViewIds.view_recommendations_container).visibility = View.GONE
        findViewById<Button>(ViewIds.empty_state_button).setOnClickListener {
            actionListener.onRetryClick()
        }
    }

    /**
     * a applies to the three cart-content views and b to the empty-state layout. Each call resets
     * the info text, the button label and the recommendations to their explore defaults. Any call
     * with a set to GONE fires onCartEmpty. For example, with withPetType true and pet type DOG, a
     * hidden cart shows the dog image and also sends onPetTypeChanged("Dog"). Any other pet type
     * keeps the error image.
     */
    private fun updateCartVisibility(withPetType: Boolean, a: Int, b: Int) {
        findViewById<AppCompatTextView>(ViewIds.empty_state_info_text).text = ""
        findViewById<Button>(ViewIds.empty_state_button).text =
            resources.getString(R.string.native_cart_explore_products)
        findViewById<LinearLayout>(ViewIds.view_recommendations_container).visibility = View.VISIBLE
        findViewById<View>(ViewIds.cart_content_view).visibility = a
        findViewById<LinearLayout>(ViewIds.cart_content_layout).visibility = a
        findViewById<View>(ViewIds.fix_checkoutButtonLayout).visibility = a
        if (a == View.GONE) {
            actionListener.onCartEmpty()
        }
        findViewById<View>(ViewIds.empty_state_layout).visibility = b
        findViewById<AppCompatImageView>(ViewIds.empty_state_image).setImageResource(R.drawable.cart_empty_error)
        if (withPetType) {
            val petType = PetTypes.getPetType(context, PetTypes.SearchModule.DEFAULT)
            if (petType == "CAT") {
                findViewById<AppCompatImageView>(ViewIds.empty_state_image).setImageResource(R.drawable.cart_empty_cat)
            } else if (petType == "DOG") {
                findViewById<AppCompatImageView>(ViewIds.empty_state_image).setImageResource(R.drawable.cart_empty_dog)
            }
            if (a == View.GONE) {
                actionListener.onPetTypeChanged(getPetTypeLabel(context))
            }
        }
    }

    fun setProgressVisible(visible: Boolean) {
        findViewById<View>(ViewIds.progress_layout).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun showRecommendations() {
        findViewById<LinearLayout>(ViewIds.view_recommendations_container).tag = "home_reccos"
        findViewById<LinearLayout>(ViewIds.view_recommendations_container).visibility = View.VISIBLE
    }

    fun hideRecommendations() {
        findViewById<LinearLayout>(ViewIds.view_recommendations_container).visibility = View.GONE
    }

    /**
     * Taps on either checkout button lead to the same callback; ids are compared with the buttons
     * as found now, and any other view is ignored.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == findViewById<Button>(ViewIds.checkout_button).id) {
            actionListener.onCheckoutClick()
        } else if (id == findViewById<Button>(ViewIds.bottom_checkout_button).id) {
            actionListener.onCheckoutClick()
        }
    }

    /**
     * The item decoration is added here once per inflation. The click handlers read actionListener
     * only when tapped, so it can be set after inflation.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<RecyclerView>(ViewIds.articles_recycler_view).addItemDecoration(
            HalfSpacingDecoration(resources.getDimension(R.dimen.recycler_view_item_space).toInt())
        )
        findViewById<Button>(ViewIds.checkout_button).setOnClickListener(this)
        findViewById<Button>(ViewIds.bottom_checkout_button).setOnClickListener(this)
        setupApplyNowButton()
    }

    private fun setupApplyNowButton() {
        applyNowButton = findViewById(R.id.txt_apply_now)
        applyNowButton.setOnClickListener {
            actionListener.onApplyNowClick()
        }
    }

    /**
     * Shows the count-formatted message in the info style, then hides the bar 5.5 s after the
     * latest show call.
     */
    fun showFeedbackCount(count: Int) {
        findViewById<LinearLayout>(ViewIds.feedback_bar).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.feedback_text).text =
            String.format(
                context.resources.getString(R.string.pdp_cart_ui_feedback_info),
                count
            )
        findViewById<TextView>(ViewIds.feedback_text).setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_info,
            0,
            0,
            0
        )
        findViewById<View>(ViewIds.feedback_background).setBackgroundColor(
            ContextCompat.getColor(
                context, R.color.ui_feedback_info
            )
        )
        // An earlier pending hide is cancelled, so a bar shown again within 5.5 s stays its full time.
        feedbackHandler.removeCallbacksAndMessages(null)
        feedbackHandler.postDelayed({ hideFeedbackCountBar() }, 5500)

    }

    /**
     * true selects the error icon and price_text_color background; false selects the info icon and
     * background.
     */
    fun showFeedback(stringId: Int, colorId: Boolean) {
        findViewById<LinearLayout>(ViewIds.feedback_bar).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.feedback_text).text =
            context.resources.getString(stringId)
        findViewById<TextView>(ViewIds.feedback_text).setCompoundDrawablesWithIntrinsicBounds(
            if (colorId) {
                R.drawable.ic_error
            } else {
                R.drawable.ic_info
            }, 0, 0, 0
        )
        findViewById<View>(ViewIds.feedback_background).setBackgroundColor(
            ContextCompat.getColor(
                context, if (colorId) {
                    R.color.price_text_color
                } else {
                    R.color.ui_feedback_info
                }
            )
        )
        // Same 5.5 s hide as the count bar, which cancels an earlier pending hide.
        feedbackHandler.removeCallbacksAndMessages(null)
        feedbackHandler.postDelayed({ hideFeedbackBar() }, 5500)

    }

    fun hideInfoCards() {
        findViewById<RecyclerView>(ViewIds.info_cards_list).visibility = View.GONE
        findViewById<MaterialCardView>(ViewIds.info_card).visibility = View.GONE
    }

    /**
     * Hides the same bar as hideFeedbackCountBar.
     */
    private fun hideFeedbackBar() {
        findViewById<LinearLayout>(ViewIds.feedback_bar).visibility = View.GONE
    }

    private fun hideFeedbackCountBar() {
        findViewById<LinearLayout>(ViewIds.feedback_bar).visibility = View.GONE
    }

    /**
     * Replacements run in order: "Limit<br/>['A']" becomes "Limit 'A']", then "Limit 'A'", then
     * "Limit A". A "[" not preceded by <br/> stays.
     */
    fun showInfoMessage(message: String) {
        findViewById<MaterialCardView>(ViewIds.info_card).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.info_message_text).text =
            message
                .replace("<br/>[", " ")
                .replace("]", "")
                .replace("'", "")
    }

    /**
     * Turns DOG into "Dog" and CAT into "Cat" by lowercasing and then capitalizing the first
     * letter; any other pet type gives "Undefined". The pet type may be read twice.
     */
    private fun getPetTypeLabel(context: Context): String {
        return if (PetTypes.getPetType(context, PetTypes.SearchModule.DEFAULT) == "DOG") {
            "DOG".lowercase(Locale.ROOT).replaceFirstChar {
                it.toString().uppercase(Locale.ROOT)
            }
        } else if (PetTypes.getPetType(context, PetTypes.SearchModule.DEFAULT) == "CAT") {
            "CAT".lowercase(Locale.ROOT).replaceFirstChar {
                it.toString().uppercase(Locale.ROOT)
            }
        } else {
            "Undefined"
        }
    }


    /**
     * Enables or disables both checkout buttons together.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        findViewById<Button>(ViewIds.bottom_checkout_button).isEnabled = enabled
        findViewById<Button>(ViewIds.checkout_button).isEnabled = enabled
    }
    /**
     * Must be called before any state method or user event that uses the listener, because reading
     * the uninitialized lateinit field throws.
     */
    fun setActionListener(listener: ActionListener) {
        this.actionListener = listener
    }

    /**
     * rotationY of 180 mirrors the pager horizontally. Each run of sliderRun moves forward one
     * page, and onPageSelected clears any queued run and queues a new one, so every page, swiped
     * or automatic, stays on screen 3 s. Calling this again creates another handler and registers
     * another page callback.
     */
    fun setupSlider(imageList: ArrayList<SliderItem>) {
        val sliderView: ViewPager2 = findViewById(R.id.view_pager_slider)
        sliderAdapter = SliderAdapter(sliderView, imageList)
        sliderView.visibility = View.VISIBLE
        sliderView.rotationY = 180f
        sliderView.adapter = sliderAdapter
        sliderHandler = Handler()
        sliderRun = Runnable {
            sliderView.currentItem = (sliderView.currentItem + 1)
        }
        sliderView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                sliderHandler.removeCallbacks(sliderRun)
                sliderHandler.postDelayed(
                    sliderRun,
                    3000
                )
            }
        })
    }



    /**
     * Implemented by the host screen; every tap and state change this view reports passes through
     * these methods.
     */
    interface ActionListener {
        fun onCartEmpty()
        fun onCheckoutClick()
        fun onExploreClick()
        fun onRetryClick()
        fun onApplyNowClick()
        fun onProductClick(productId: String, productPath: String)
        fun onCountrySelected(shortName: String)
        fun onCouponRemoved(discount: Discount)
        fun onQuantityChanged(quantity: Int, productTitle: String)
        fun onItemQuantityChanged(position: Int, quantity: Int, productTitle: String)
        fun onPetTypeChanged(petTypeLabel: String)
        fun onPaymentInfoClick(paymentName: String, paymentDescription: String)
        /**
         * Receives the contextConfig that bindSummary stored alongside the logistic fee.
         */
        fun onLogisticFeeClick(
            context: Context,
            contextConfig: ContextConfig,
            logisticFee: LogisticFee
        )
        /**
         * Receives the dropdown arguments from the product adapter unchanged, in the same order.
         */
        fun onDropDownChanged(
            productTitle: String,
            dropDown: CartDropDownView,
            productId: String,
            productPath: String,
            quantity: Int,
            quantityIncrement: Int,
            maxQuantity: Int,
            price: Double,
            flat: Boolean,
            int: Int
        )

        /**
         * Receives the add and remove arguments from the product adapter unchanged, in the same
         * order.
         */
        fun onAddRemoveClick(
            productTitle: String,
            addRemoveView: CartAddRemoveView,
            productId: String,
            productPath: String,
            quantity: Int,
            quantityIncrement: Int,
            maxQuantity: Int,
            price: Double,
            flat: Boolean,
            int: Int,
            flat2: Boolean
        )
    }

    companion object
}
