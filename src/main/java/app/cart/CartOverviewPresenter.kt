/*
 * Drives the cart overview screen: it loads the cart through CartApi, passes each returned
 * CartModel through applyCartModel into the view and the CartManager singleton, and then requests
 * recommendations. View actions such as quantity changes, removals, moving an article to the
 * wishlist, coupon removal and a shipping country change each send a request. That request's
 * callback either re-applies the returned cart or rolls the control back to the quantity
 * CartManager last stored and shows an error. A removal keeps the article in savedUndoArticle so
 * the undo message can add it back with quantity 1. A guest's wishlist move is parked in the
 * pending fields while SSO login runs, and onLoginSuccess resumes it.
 */
package app.cart

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.LinearLayout
import app.cart.banner.CartBannerManager
import app.cart.banner.SliderItem
import app.cart.errors.CartResponseParser
import app.cart.errors.CartTracking
import app.cart.message.UndoManager
import app.core.AnalyticsTracker
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.HttpClientFactory
import app.core.PageTracker
import app.core.FeatureFlags2
import app.core.UserSettings
import app.coupon.CouponDialogController
import app.media.UrlUtil
import app.product.ProductDetailFragment
import app.recommendations.RecommendationsController
import app.resources2.ResourceIds
import app.shipping.ShippingCountryClient
import app.shipping.ShippingFeeClient
import app.ui.BottomSheetHelper
import app.ui.PetTypes
import auth.session.SessionManager
import auth.session.WebCookieManager
import okhttp3.OkHttpClient as HttpClient
import com.adobe.marketing.mobile.MobileCore
import coupon.api.CouponApi
import de.bitiba.R
import de.belvevel.lib.api.api.params.ShippingFeesApiBody
import de.belvevel.lib.api.model.cart.CartMessage
import de.belvevel.lib.api.model.cart.CartModel
import de.belvevel.lib.api.model.cart.Discount
import de.belvevel.lib.api.model.cart.UndoArticle
import de.belvevel.lib.api.model.cart.logisticsfees.LogisticFee
import de.belvevel.lib.api.model.cart.shippingcountry.ShippingCountryResponse
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import de.belvevel.lib.api.model.settings.PatchResponse
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity
import de.belvevel.lib.presentation.cartoverview.CartOverviewView
import de.belvevel.lib.presentation.login.SSOLoginActivity
import de.belvevel.lib.presentation.pdp.ProductDetailActivity
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity
import app.cart.CartApi
import app.cart.CartManager
import retrofit2.Response
import shipping.country.CountryListMapper
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import api.RecommendationClient

/**
 * Acts as the listener for the view, SSO login, the coupon dialog, recommendations and banners, so
 * all their callbacks land here and share the fields below. The activity must be a
 * CartOverviewActivity for onCartEmpty and clearItems, which cast it.
 */
class CartOverviewPresenter(
        val activity: Activity,
        val cartOverviewView: CartOverviewView,
        val contextConfig: ContextConfig,
        val countryUtil: CountryStore,
        remoteConfig: FeatureFlags,
        val listener: CartOverviewListener,
        private val cartApiCall: CartApi,
        val couponApi: CouponApi?,
        val sessionController: SessionManager,
        private val customerSettingsController: UserSettings,
        private val sharedPreferences: SharedPreferences) :
        CartOverviewView.ActionListener, SSOLoginActivity.SSOLoginListener, CouponDialogController.CouponListener, RecommendationsController.Listener, CartBannerManager.BannerListener {
    private val recommendationsAdapter: RecommendationsController
    private val cartMessageHandler: CartBannerManager
    private val voucherHelper: CouponDialogController
    /**
     * Position, article id and title of a wishlist move that a guest started, kept across the SSO
     * login so onLoginSuccess can replay it.
     */
    private var pendingWishlistPosition: Int = 0
    private var pendingArticleId: Int = 0
    private var pendingProductTitle: String = ""
    /**
     * Last article removed with quantity 0, or after an undo an entry with article id 0 that
     * restoreUndoArticle ignores.
     */
    private var savedUndoArticle: UndoArticle? = null
    /**
     * Built once in init and reused for every shipping-fee and coupon-removal request, so each of
     * those requests ends in the same handling.
     */
    private val shippingFeeCallback: ApiCallback<CartModel>
    private val couponRemovalCallback: ApiCallback<CartModel>

    init {
        this.pendingProductTitle = ""
        this.recommendationsAdapter =
                RecommendationsController(this.activity, this, this.sessionController, this.sharedPreferences)
        this.cartMessageHandler =
                CartBannerManager(this, this.activity, this.contextConfig)
        this.voucherHelper =
                CouponDialogController(this.activity, this, this.countryUtil)
        // initView registers this presenter with the view and starts the first cart load, so the
        // three helpers are created before it runs.
        this.initView()
        // A successful response with a body re-applies the whole cart. A network failure or a
        // non-2xx response only tells the listener the work is complete. A successful response
        // with an empty body does nothing.
        this.shippingFeeCallback = object : ApiCallback<CartModel> {
            override fun onFailure(call: ApiCall<CartModel>?, e1: Throwable?) {
                this@CartOverviewPresenter.listener.onComplete()
            }

            override fun onResponse(
                    call: ApiCall<CartModel>?,
                    response: Response<CartModel>?
            ) {
                if (response!!.isSuccessful) {
                    val cartModel = response.body()
                    if (cartModel != null) {
                        this@CartOverviewPresenter.applyCartModel(cartModel)
                    }
                } else {
                    this@CartOverviewPresenter.listener.onComplete()
                }
            }
        }

        // On success the view's discount section is refreshed from the returned cart before the
        // full cart is re-applied. Any failure or non-2xx status goes to onCouponRemovalFailed.
        this.couponRemovalCallback = object : ApiCallback<CartModel> {
            override fun onFailure(call: ApiCall<CartModel>?, e1: Throwable?) {
                this@CartOverviewPresenter.listener.onCouponRemovalFailed()
            }

            override fun onResponse(
                    call: ApiCall<CartModel>?,
                    response: Response<CartModel>?
            ) {
                if (response!!.isSuccessful) {
                    val cartModel = response.body()
                    if (cartModel != null) {
                        this@CartOverviewPresenter.cartOverviewView.setDiscounts(cartModel)
                        this@CartOverviewPresenter.applyCartModel(cartModel)
                    }
                } else {
                    this@CartOverviewPresenter.listener.onCouponRemovalFailed()
                }
            }
        }
    }

    /**
     * Sends the same wishlist event to MobileCore and to AnalyticsTracker. The products string
     * puts the id into ";{pid};;;;", so product 42 gives ";42;;;;". The tab comes from
     * ProductDetailFragment.currentTab as it is when this runs.
     */
    fun trackWishList(addWishList: Boolean, productId: Int) {
        val contextData = HashMap<String, String>()
        contextData["&&products"] = ";{pid};;;;".replace("{pid}", productId.toString())
        contextData["app.pagename"] = "app.native_pdp"
        contextData["app.tab"] = ProductDetailFragment.currentTab
        MobileCore.trackAction(if (addWishList) "app.pdp.click: add_to_wishlist" else "app.pdp.click: remove_from_wishlist", contextData)
        val bundle = Bundle();
        bundle.putString("&&products", ";{pid};;;;".replace("{pid}", productId.toString()))
        bundle.putString("app.pagename", "app.native_pdp")
        bundle.putString("app.tab", ProductDetailFragment.currentTab)
        AnalyticsTracker.logEvent(if (addWishList) "app_menu_click_add_to_saved_products" else "app_menu_click_remove_from_saved_products", bundle)
    }

    /**
     * If the product is already among the saved product ids, no request is made: the success
     * message is shown and the article is removed from the cart. Otherwise the saved state is
     * toggled first and the cart removal follows in the callback.
     */
    private fun moveToWishlist(productId: Int, position: Int, articleTitle: String) {
        val wishlist = this.customerSettingsController.getSavedProductIds()
        if (wishlist.contains(productId)) {
            showWishlistMessage(true)
            removeArticle(position, articleTitle)
        } else {
            this.customerSettingsController.toggleSavedProduct(
                productId,
                object : ApiCallback<PatchResponse> {
                    override fun onFailure(
                        call: ApiCall<PatchResponse>,
                        e1: Throwable
                    ) {
                        // A network failure shows the error message and leaves the article in the
                        // cart.
                        this@CartOverviewPresenter.showWishlistMessage(false)
                    }
                    override fun onResponse(
                        call: ApiCall<PatchResponse>,
                        response: Response<PatchResponse>
                    ) {
                        if (response.isSuccessful) {
                            // wishlist is the list read before the toggle, and this branch runs
                            // only when it did not contain productId.
                            this@CartOverviewPresenter.trackWishList(
                                wishlist.contains(productId),
                                productId
                            )
                        }
                        // The message and the removal follow every response that arrives, so the
                        // article leaves the cart even when the save came back unsuccessful.
                        this@CartOverviewPresenter.showWishlistMessage(response.isSuccessful)
                        this@CartOverviewPresenter.removeArticle(position, articleTitle)
                    }
                })
        }
    }

    /**
     * Reports one add or remove for the cart overview page with a fixed count of 1 and the
     * "/reorder/home" path. The arguments are passed to CartTracking.trackAddOrRemove in its own
     * order, not the order they were received in.
     */
    private fun trackReorderEvent(
        orientation: String,
        position: Int,
        productKey: Boolean,
        brand: Double,
        totalAmount: Int,
        voucherCode: Boolean
    ) {
        CartTracking.trackAddOrRemove(
            "app.checkout.overview",
            productKey, orientation, position, 1, brand, "/reorder/home", voucherCode, totalAmount
        )
    }

    private fun trackProductView(cartModel: CartModel) {
        MobileCore.trackAction("app.checkout: product_view", CartAnalyticsMapper.buildTrackingParams(cartModel))
    }

    /**
     * Reports a quantity change for the cart overview page. When forwarded to
     * CartTracking.trackCartChange, quantityAddedToCart goes before productName and quantity goes
     * after it.
     */
    private fun trackCartUpdate(
        productTitle: String,
        productId: Int,
        quantity: Int,
        quantityAddedToCart: Int,
        productName: Double,
        dayOfYear: Boolean,
        storefront: Int
    ) {
        val str2 = ""
        val str = "app.checkout.overview"
        CartTracking.trackCartChange(
                str,
                productTitle,
                productId,
                quantityAddedToCart,
                productName,
                quantity,
                str2,
                dayOfYear,
                storefront
            )
    }

    /**
     * Reports a network-level problem. This is separate from the "server" error that the response
     * error handlers report.
     */
    private fun trackConnectionState() {
        PageTracker.trackError("cartoverview", "connection")
    }
    /**
     * Opens the web checkout preview at baseUrl3 joined with the configured checkout path, then
     * tracks the click.
     */
    override fun onCheckoutClick() {
        BaseWebActivity.launch(
            this.activity,
            UrlUtil.baseUrl3 + this.contextConfig.website.paths.checkoutPreview
        )
        MobileCore.trackAction("app.cart.click: proceed_to_checkout", null)
    }

    override fun onMessages(messageList: List<CartMessage>) {
        this.showCartMessages(messageList)
    }

    /**
     * The product path is made absolute first, and its first path segment is passed on as the
     * category for the product page.
     */
    override fun onProductClick(productId: String, productPath: String) {
        val productDetailUrl = UrlUtil.toAbsoluteUrl(productPath)
        val productCategory = UrlUtil.getFirstPathSegment(productDetailUrl)
        ProductDetailActivity.start(this.activity, productId, productPath, productDetailUrl, productCategory)
        this.trackOpenNativePdp(productId)
    }

    override fun onPaymentInfoClick(title: String, desc: String) {
        MobileCore.trackAction("app.cart.click: payment_on_delivery", null)
        BottomSheetHelper.showBottomSheet(this.activity, title, desc)
    }

    /**
     * Throws a ClassCastException if the hosting activity is not a CartOverviewActivity.
     */
    override fun onCartEmpty() {
        val cartOverviewActivity = this.activity as CartOverviewActivity
        cartOverviewActivity.hideMessages()
    }

    /**
     * Tracks the empty-cart action tagged with the chosen pet type. The cart itself is not
     * changed.
     */
    override fun onPetTypeChanged(petType: String) {
        var data = HashMap<String, String>()
        data.put("app.page.pettype", petType)
        MobileCore.trackAction("app.checkout: empty_cart", data)
    }

    /**
     * Sends the new quantity for articleId. On success the cart is applied before the reorder
     * event is tracked. On an error response the control is fixed from that response. On a network
     * failure it goes back to the quantity CartManager holds.
     */
    override fun onAddRemoveClick(
        productTitle: String,
        view: CartAddRemoveView,
        productId: String,
        productPath: String,
        quantity: Int,
        articleId: Int,
        position: Int,
        productName: Double,
        dayOfYear: Boolean,
        storefront: Int,
        discountApplied: Boolean
    ) {
        this.sendCartUpdate(
            productTitle,
            quantity,
            articleId,
            dayOfYear,
            {
                this.applyCartModel(it)
                this.trackReorderEvent(productId, position, discountApplied, productName, storefront, dayOfYear)
            },
            {
                this.handleAddRemoveError(it, articleId, view)
            },
            {
                // Rolls the control back to the last quantity CartManager recorded, or 0 if the
                // article is not in it.
                setAddRemoveValue(articleId, view)
                this.showCartError(isServerError = true)
                this.trackConnectionState()
            }
        )
    }

    /**
     * The incoming quantity is handed to removeArticle as its position argument, and
     * sendCartUpdate then uses it as the article id with quantity 0.
     */
    override fun onQuantityChanged(quantity: Int, productTitle: String) {
        MobileCore.trackAction("app.cart.overlay.click: remove", null)
        this.removeArticle(quantity, productTitle)
    }

    override fun setCheckoutEnabled(enabled: Boolean) {
        this.cartOverviewView.setButtonsEnabled(enabled)
    }

    /**
     * The value received as position is sent as the new quantity and productName as the article
     * id. The error and failure paths also use productName to find and reset the dropdown.
     */
    override fun onDropDownChanged(
        productTitle: String,
        view: CartDropDownView,
        productId: String,
        productPath: String,
        position: Int,
        productName: Int,
        discountApplied: Int,
        storefront: Double,
        dayOfYear: Boolean,
        subscriptionApplied: Int
    ) {
        this.sendCartUpdate(productTitle, position, productName,
            dayOfYear,
            {
                // tracked first: the tracking compares with the quantity the cart held before
                this.trackCartUpdate(productId, position, productName, discountApplied, storefront, dayOfYear, subscriptionApplied)
                this.applyCartModel(it)
            },
            {
                this.handleDropDownError(it, productName, view)
            },
            {
                setDropDownValue(productName, view)
                this.showCartError(isServerError = true)
                this.trackConnectionState()
            }
        )

    }

    /**
     * Builds a new ShippingFeeClient with a fresh HTTP client for each selection. It sends the
     * chosen country's short name together with the current store country id, and the shared
     * shippingFeeCallback re-applies the cart that comes back.
     */
    override fun onCountrySelected(shortName: String) {
        MobileCore.trackAction("app.cart.click: shipping_fee_change_country", null)
        val formattedUrl = UrlUtil.mobileGatewayUrl
        val apiClient = HttpClientFactory.createClient()
        val shippingClient = ShippingFeeClient(formattedUrl, apiClient)
        val cookie = WebCookieManager.getCookie2(UrlUtil.baseUrl3)
        // The session id is the "sid" cookie that the web view holds for baseUrl3, so the native
        // request acts on the same cart session as the website.
        val sessionId = WebCookieManager.getCookieValue(cookie, "sid")
        val request = ShippingFeesApiBody(shortName)
        val orientation = this.countryUtil.getCurrentCountry().getId()
        val call = shippingClient.getShippingFees(request, orientation, sessionId)
        call.enqueue(shippingFeeCallback)
    }

    override fun onExploreClick() {
        MobileCore.trackAction("app.empty_cart.click: explore_products ", null)
        SearchHomeActivity.launch(this.activity)
    }

    override fun onLogisticFeeClick(context: Context, contextConfig: ContextConfig, logisticFee: LogisticFee) {
        MobileCore.trackAction("app.cart.click: service_charge", null)
        BottomSheetHelper.showServiceChargeSheet(context, contextConfig, logisticFee)
    }

    /**
     * Nothing is sent when the coupon has no code or no CouponApi was supplied. The session cookie
     * is read before those checks.
     */
    override fun onCouponRemoved(coupon: Discount) {
        MobileCore.trackAction("app.cart.click: remove_coupon", null)
        val cookie = WebCookieManager.getCookie2(UrlUtil.baseUrl3)
        val sessionId = WebCookieManager.getCookieValue(cookie, "sid")
        val couponCode = coupon.couponCode
        if (couponCode != null) {
            val api = this.couponApi
            if (api != null) {
                val orientation = this.countryUtil.getCurrentCountry().getId()
                val contextData = api.removeCoupon(sessionId, orientation, couponCode)
                // removeCoupon can return null, and then no request is made and neither callback
                // runs.
                contextData?.enqueue(this.couponRemovalCallback)
            }
        }
    }

    /**
     * Re-registers the listener and reloads the cart from the start, exactly as construction does.
     */
    override fun onRetryClick() {
        MobileCore.trackAction("app.button.click: page_refresh", null)
        this.initView()
    }

    /**
     * A logged-in user moves the article at once. A guest's id, position and title are kept in the
     * pending fields first, and the login screen gets this presenter as its listener so
     * onLoginSuccess can finish the move.
     */
    override fun onItemQuantityChanged(id: Int, discountValue: Int, productTitle: String) {
        if (this.sessionController.isLoggedIn) {
            MobileCore.trackAction("app.cart.overlay.click: move_to_wishlist", null)
            this.moveToWishlist(id, discountValue, productTitle)
        } else {
            val activity = this.activity as Activity?
            if (activity != null) {
                this.pendingWishlistPosition = discountValue
                this.pendingArticleId = id
                this.pendingProductTitle = productTitle
                SSOLoginActivity.launch(activity, "saved_products", this)
            }
        }
    }

    override fun onApplyNowClick() {
        MobileCore.trackAction("app.cart.click: apply_here", null)
        this.voucherHelper.show()
    }

    override fun setItems(sliderItemList: ArrayList<SliderItem>) {
        this.cartOverviewView.setupSlider(sliderItemList)
    }

    /**
     * A recommendations load error hides the recommendation section.
     */
    override fun onLoadError2() {
        this.cartOverviewView.hideRecommendations()
    }

    /**
     * Runs the full apply path, which sets up the coupon and product adapters again before binding
     * the cart.
     */
    override fun onCartUpdated(cartModel: CartModel) {
        this.applyCartModelState(cartModel)
    }

    override fun clearItems() {
        val cartOverviewActivity = this.activity as CartOverviewActivity
        cartOverviewActivity.showMessages()
    }

    /**
     * The section is hidden when the response has no containers or when every container has an
     * empty recommendation list. Otherwise the shared layout is cleared once and each container is
     * appended to it in response order.
     */
    override fun onRecommendationsLoaded(response: RecommendationResponse) {
        if (response.isEmpty()) {
            this.cartOverviewView.hideRecommendations()
        } else {
            val hasRecommendations = response.any { recommendations ->
                recommendations.recommendations.isNotEmpty()
            }
            if (hasRecommendations) {
                this.cartOverviewView.showRecommendations()
                this.cartOverviewView.findViewById<LinearLayout>(ResourceIds.view_recommendations_container).removeAllViews()
                // Only the first container is shown with required false, and every later one gets
                // true. With three containers the flags are false, true, true.
                var required = false
                response.forEach { container ->
                    val layout = this.cartOverviewView.findViewById<LinearLayout>(ResourceIds.view_recommendations_container)
                    this.recommendationsAdapter.showRecommendations(
                        container, layout, this.countryUtil, this.contextConfig,
                        this.customerSettingsController, this.sessionController, this.sharedPreferences,
                        required, 1357, "native_home"
                    )
                    required = true
                }
            } else {
                this.cartOverviewView.hideRecommendations()
            }
        }
    }

    override fun onRecommendationsVisible() {
    }

    override fun onSavedProductsChanged() {
    }

    override fun onLoginSuccess() {
        // Zero means nothing is pending, so a stored id or position of 0 is never retried. The
        // values are reset once the move starts, so a later resume does not repeat it.
        if (this.pendingWishlistPosition > 0 && this.pendingArticleId > 0) {
            this.moveToWishlist(this.pendingArticleId, this.pendingWishlistPosition, this.pendingProductTitle)
            this.pendingWishlistPosition = 0
            this.pendingArticleId = 0
        }
        // Recommendations are reloaded after every login, because loadRecommendations picks an
        // authenticated client and the brand endpoint once the session is logged in.
        this.loadRecommendations()
    }

    /**
     * Implemented by the host so it hears when a cart request settles or a coupon removal fails.
     */
    interface CartOverviewListener {
        fun onCouponRemovalFailed()

        fun onComplete()
    }

    /**
     * CartManager's quantity map is read after applyCartModel has updated it, so this restores the
     * last quantity the server confirmed. An article missing from the map shows 0.
     */
    private fun setAddRemoveValue(productId: Int, cartAddRemoveView: CartAddRemoveView) {
        val quantity = CartManager.getInstance().cartQuantities[productId]
        if (quantity != null) {
            cartAddRemoveView.setSelectedCartValue(quantity)
        } else {
            cartAddRemoveView.setSelectedCartValue(0)
        }
    }

    private fun setDropDownValue(productId: Int, cartDropDownView: CartDropDownView) {
        val quantity = CartManager.getInstance().cartQuantities[productId]
        if (quantity != null) {
            cartDropDownView.setSelectedCartValue(quantity)
        } else {
            cartDropDownView.setSelectedCartValue(0)
        }
    }

    /**
     * The response is always passed to CartResponseParser first, and the quantity it returns
     * decides the 409 case. For a 409, a positive quantity shows the maximum-quantity message with
     * that number, while 0 or less switches the control to its notification scene.
     */
    private fun handleAddRemoveError(response: Response<CartModel>, productId: Int, cartAddRemoveView: CartAddRemoveView) {
        val articleQuantity = CartResponseParser.applyCartValueFromResponse(response, cartAddRemoveView)
        if (response.code() == 409) {
            if (articleQuantity > 0) {
                this.showMaxQuantityError(articleQuantity)
            } else {
                this.resetAddRemoveView(cartAddRemoveView)
            }
        } else if (response.code() == 404) {
            this.setAddRemoveValue(productId, cartAddRemoveView)
            this.showCartError(isServerError = true)
        } else if (response.code() == 400) {
            val articleNotFound = CartResponseParser.handleArticleNotFound(response, productId, cartAddRemoveView)
            if (articleNotFound) {
                this.showCartError(isServerError = false)
            }
        }
        // Runs for every error status, including ones none of the branches above handle.
        PageTracker.trackError("cartoverview", "server")
    }

    /**
     * The dropdown has no 409 handling, so that status and any other unlisted code only produce
     * the tracking call.
     */
    private fun handleDropDownError(response: Response<CartModel>, productId: Int, cartDropDownView: CartDropDownView) {
        if (response.code() == 404) {
            this.setDropDownValue(productId, cartDropDownView)
            this.showCartError(isServerError = true)
        } else if (response.code() == 400) {
            val articleNotFound = CartResponseParser.handleArticleNotFound(response, productId, cartDropDownView)
            if (articleNotFound) {
                this.showCartError(isServerError = false)
            }
        }
        PageTracker.trackError("cartoverview", "server")
    }

    /**
     * Passed to the banner manager as its loading action. It only hides the info cards.
     */
    private fun showLoading() {
        this.cartOverviewView.hideInfoCards()
    }

    /**
     * Also the retry path, so registering the listener again must stay harmless and the cart is
     * fetched fresh each time.
     */
    private fun initView() {
        this.cartOverviewView.setActionListener(this)
        this.loadCart()
    }

    /**
     * Both messages are shown with the error flag set. The flag only chooses between the
     * server-error text and the article-not-found text.
     */
    private fun showCartError(isServerError: Boolean) {
        if (isServerError) {
            this.cartOverviewView.showFeedback(R.string.search_server_error_view_text, true)
        } else {
            this.cartOverviewView.showFeedback(R.string.pdp_add_to_cart_error_article_not_found, true)
        }
    }

    private fun showMaxQuantityError(maxQuantity: Int) {
        this.cartOverviewView.showFeedbackCount(maxQuantity)
    }

    /**
     * Used for both a network failure and a non-2xx response when the cart loads. It shows the
     * failure state for the current login status and tells the listener the load is complete.
     */
    private fun handleLoadFailure() {
        val loggedIn = this.sessionController.isLoggedIn
        this.cartOverviewView.showFailure(loggedIn)
        this.trackConnectionState()
        this.listener.onComplete()
    }

    private fun resetAddRemoveView(cartAddRemoveView: CartAddRemoveView) {
        cartAddRemoveView.showNotificationScene()
    }

    private fun showCouponMessage(message: String) {
        this.cartOverviewView.showInfoMessage(message)
    }

    /**
     * The banner manager gets two callbacks, one to show a coupon info message and one to hide the
     * info cards.
     */
    private fun showCartMessages(messages: List<CartMessage>) {
        cartMessageHandler.showCartMessages(
                messages,
                { couponMessage -> showCouponMessage(couponMessage) },
                { showLoading() }
        )
    }

    /**
     * All cart writes go through this method. It sends quantity and productId to
     * CartApi.addToCart. The type argument is not sent and only serves as the title for the undo
     * message.
     */
    private fun sendCartUpdate(
            type: String,
            quantity: Int,
            productId: Int,
            autoUpdate: Boolean,
            onSuccess: (CartModel) -> Unit,
            onError: (Response<CartModel>) -> Unit,
            onFailed: () -> Unit) {
        this.cartApiCall.addToCart(
                quantity,
                productId,
                autoUpdate,
                object : ApiCallback<CartModel> {
                    override fun onFailure(call: ApiCall<CartModel>?, t: Throwable?) {
                        onFailed()
                    }

                    override fun onResponse(
                            call: ApiCall<CartModel>?,
                            response: Response<CartModel>?
                    ) {
                        // A successful response with a body calls onSuccess first, and only then
                        // records the undo entry for a quantity of 0. A successful empty body
                        // calls nothing. Non-2xx responses go to onError, and network failures go
                        // to onFailed.
                        if (response!!.isSuccessful) {
                            val cartModel = response.body()
                            if (cartModel != null) {
                                onSuccess(cartModel)
                                // a removed article can be restored through the undo message
                                if (quantity == 0) {
                                    savedUndoArticle = UndoArticle(type, productId, quantity, autoUpdate)
                                    showUndoMessage(type)
                                }
                            }
                        } else {
                            onError(response)
                        }
                    }
                })
    }

    private fun showWishlistMessage(isWishlistAdded: Boolean) {
        if (isWishlistAdded) {
            this.cartOverviewView.showFeedback(R.string.cart_move_to_wishlist_success, false)
        } else {
            this.cartOverviewView.showFeedback(R.string.cart_move_to_wishlist_error, true)
        }
    }

    /**
     * Any queued undo messages are cleared first, so only the latest removal can be undone. The
     * message text puts the article title into the undo string resource.
     */
    private fun showUndoMessage(articleTitle: String) {
        val undoManager = UndoManager
        undoManager.clearAll()
        val message = this.activity.getString(R.string.message_info_undo, articleTitle)
        val actionText = this.activity.getResources().getString(R.string.native_cart_undo_button)
        undoManager.enqueueMessage("UNDO", "", message, actionText)
    }

    /**
     * Sends quantity 0 without autoUpdate. On success, sendCartUpdate therefore also stores the
     * undo entry and shows the undo message. Both error paths show the server error.
     */
    private fun removeArticle(position: Int, productTitle: String) {
        sendCartUpdate(
            productTitle,
            0,
            position,
            false,
            { applyCartModel(it) },
            { showCartError(isServerError = true) },
            {
                showCartError(isServerError = true)
                trackConnectionState()
            }
        )
    }

    /**
     * Stopping the slider is the only visible sign of progress. hideProgress starts the slider
     * again.
     */
    fun showProgress() {
        this.cartOverviewView.stopSlider()
    }

    fun hideProgress() {
        this.cartOverviewView.startSlider()
    }
    /**
     * Runs only for a saved entry with a positive article id and quantity 0, which is what a
     * removal stores. It sends quantity 1 for that article.
     */
    private fun restoreUndoArticle() {
        val savedArticle = this.savedUndoArticle
        if (savedArticle != null) {
            if (savedArticle.articleId > 0 && savedArticle.quantity == 0) {
                sendCartUpdate(
                    savedArticle.productTitle,
                    1,
                    savedArticle.articleId,
                    savedArticle.voucherApplied,
                    { applyCartModel(it) },
                    { showCartError(isServerError = true) },
                    {
                        showCartError(isServerError = true)
                        trackConnectionState()
                    }
                )
                // Replaced with an entry whose article id is 0, so a second undo tap finds nothing
                // to restore. This happens right after the request is queued, before its response
                // arrives.
                this.savedUndoArticle = UndoArticle(this.pendingProductTitle, 0, 0, false)
            }
        }
    }
    /**
     * Sets up the coupon and product adapters before binding, which the first load and
     * onCartUpdated need. The other update paths call applyCartModel directly and keep the
     * adapters they have.
     */
    fun applyCartModelState(cartModel: CartModel) {
        val activity = activity as Activity?
        if (activity != null) {
            this.cartOverviewView.setupCouponAdapter(contextConfig)
            this.cartOverviewView.setupProductAdapter(contextConfig)
            applyCartModel(cartModel)
        }
    }

    private fun applyCartModel(cartModel: CartModel) {
        // CartManager is updated before anything else, because the rollback helpers read
        // quantities from it later.
        CartManager.getInstance().updateCart(cartModel)
        val articles = cartModel.articles
        // A null or empty article list shows the explore state instead of the cart.
        if (articles != null && !articles.isEmpty()) {
            this.cartOverviewView.setArticles(articles)
            this.cartOverviewView.bindSummary(cartModel, this.contextConfig)
            // A logged-in cart binds its delivery country straight from the model. A guest cart
            // first fetches the list of shipping countries.
            if (this.sessionController.isLoggedIn) {
                this.cartOverviewView.bindDeliveryCountry(cartModel)
            } else {
                this.loadShippingCountries(cartModel)
            }
            val messages = cartModel.cartMessages
            // Cart messages are shown, and the cart content is revealed, only in this branch where
            // cartMessages is not null.
            if (messages != null) {
                this.showCartMessages(messages)
                this.cartOverviewView.showCartContent(this.sessionController.isLoggedIn)
            }
            this.applyDiscounts(cartModel)
        } else {
            this.cartOverviewView.showExploreState(this.sessionController.isLoggedIn)
        }
    }

    /**
     * Progress is shown only for more than one article, so 1 article hides it and 2 show it. A
     * null list leaves it as it was.
     */
    private fun updateMultiItemFlag(cartModel: CartModel) {
        val articles = cartModel.articles
        if (articles != null) {
            val articleCount = articles.size
            this.cartOverviewView.setProgressVisible(articleCount > 1)
        }
    }

    /**
     * A null discount list leaves the coupon area as it was.
     */
    private fun applyDiscounts(cartModel: CartModel) {
        val discounts = cartModel.discounts
        if (discounts != null) {
            this.showDiscounts(discounts)
        }
    }

    /**
     * Given to UndoManager as the action for a voucher-code message.
     */
    private fun applyVoucherCode(userQuery: String) {
        this.voucherHelper.applyCoupon(userQuery)
    }

    /**
     * A successful response with a body sets up UndoManager with the undo and voucher actions,
     * adds the delivery-date banner, binds the cart and tracks the product view. Recommendations
     * load after any successful response, even one with an empty body.
     */
    private fun loadCart() {
        this.cartApiCall.getCart(
                object : ApiCallback<CartModel> {
                    override fun onFailure(call: ApiCall<CartModel>?, e1: Throwable?) {
                        this@CartOverviewPresenter.handleLoadFailure()
                    }

                    override fun onResponse(
                            call: ApiCall<CartModel>?,
                            response: Response<CartModel>?
                    ) {
                        if (response!!.isSuccessful) {
                            val cartModel = response.body()
                            if (cartModel != null) {
                                UndoManager.initAdapter(this@CartOverviewPresenter.activity,
                                       { restoreUndoArticle() },
                                       { applyVoucherCode(it) })
                                this@CartOverviewPresenter.cartMessageHandler.addDeliveryDateBanner()
                                this@CartOverviewPresenter.applyCartModelState(cartModel)
                                this@CartOverviewPresenter.updateMultiItemFlag(cartModel)
                                this@CartOverviewPresenter.trackProductView(cartModel)
                            }
                            this@CartOverviewPresenter.loadRecommendations()
                        } else {
                            this@CartOverviewPresenter.handleLoadFailure()
                        }
                    }
                })
    }


    private fun loadRecommendations() {
        val recommendationApiUrl = this.contextConfig.services.recommendationApi
        if (recommendationApiUrl == null) {
            this.cartOverviewView.hideRecommendations()
        } else {
            // A logged-in user gets an authenticated client and guests get a plain one. Both are
            // created fresh on each call.
            var okHttpClient: HttpClient
            if (this.sessionController.isLoggedIn) {
                okHttpClient = HttpClientFactory.createAuthenticatedOkHttpClient(this.activity)
            } else {
                okHttpClient = HttpClientFactory.createClient()
            }
            val sessionId = FeatureFlags2.getCustomerId(this.activity)
            val recommendationClient = RecommendationClient(recommendationApiUrl, okHttpClient, sessionId)
            // Logged-in users get brand recommendations filtered by the pet type stored for the
            // recommendations module. Guests get the plain cart recommendations for country and
            // language. Each request uses a new callback from the recommendations controller.
            if (this.sessionController.isLoggedIn) {
                val country = this.countryUtil.getCurrentCountry().getId()
                val language = this.contextConfig.website.language
                val pageType = RecommendationClient.PageType.NATIVE_CART
                val petTypeId = PetTypes.getPetType(this.activity, PetTypes.SearchModule.RECOMMENDATIONS)
                recommendationClient.getBrandRecommendations(country, language, pageType, "", petTypeId, null)
                    .enqueue(this.recommendationsAdapter.createRecommendationsCallback())
            } else {
                recommendationClient.getRecommendations(
                    this.countryUtil.getCurrentCountry().getId(),
                    this.contextConfig.website.language,
                    RecommendationClient.PageType.NATIVE_CART
                ).enqueue(this.recommendationsAdapter.createRecommendationsCallback())
            }
        }
    }

    /**
     * A new client asks which countries the current store ships to. The list is mapped and bound
     * together with the cart. A network failure falls back to the cart's own delivery country, and
     * a non-2xx response or an empty body binds nothing.
     */
    private fun loadShippingCountries(cartModel: CartModel) {
        val formattedUrl = UrlUtil.mobileGatewayUrl
        val apiClient = HttpClientFactory.createClient()
        ShippingCountryClient(formattedUrl, apiClient).getShippingCountry(this.countryUtil.getCurrentCountry().getId()).
        enqueue(object : ApiCallback<ShippingCountryResponse> {
            override fun onFailure(
                    call: ApiCall<ShippingCountryResponse>?,
                    e1: Throwable?
            ) {
                this@CartOverviewPresenter.cartOverviewView.bindDeliveryCountry(cartModel)
            }

            override fun onResponse(
                    call: ApiCall<ShippingCountryResponse>?,
                    response: Response<ShippingCountryResponse>?
            ) {
                if (response!!.isSuccessful) {
                    val shippingCountryResponse = response.body()
                    if (shippingCountryResponse != null) {
                        val shippingCountryModels = CountryListMapper.buildCountryList(shippingCountryResponse)
                        this@CartOverviewPresenter.cartOverviewView.bindCountries(cartModel, shippingCountryModels)
                    }
                }
            }
        })
    }

    /**
     * Keeps a discount if its subtotal is non-zero, if it is a SavingsPlan, or if it is an active
     * Coupon. The coupon adapter is set up again before the list is shown, and nothing is shown
     * when no discount passes.
     */
    fun showDiscounts(discounts: List<Discount>) {
        val filteredDiscounts = ArrayList<Discount>()
        val discountIterator = discounts.iterator()
        while (discountIterator.hasNext()) {
            val discount = discountIterator.next() as Discount
            // && binds tighter than ||, so couponActive only matters for type Coupon. A Coupon
            // with subtotal 0.0 is shown only when it is active. Any type with subtotal -5.0 is
            // shown, and an unnamed type with subtotal 0.0 is dropped.
            val shouldShowDiscount = discount.subtotal != 0.0 ||
                    "SavingsPlan" == discount.type ||
                    "Coupon" == discount.type && discount.couponActive
            if (shouldShowDiscount) {
                filteredDiscounts.add(discount)
            }
        }
        if (!filteredDiscounts.isEmpty()) {
            this.cartOverviewView.setupCouponAdapter(this.contextConfig)
            this.cartOverviewView.showCoupons(filteredDiscounts)
        }
    }

    /**
     * The product string uses the same ";{pid};;;;" form as the wishlist tracking. The
     * AnalyticsTracker event is sent without a bundle.
     */
    private fun trackOpenNativePdp(productId: String) {
        val contextData = HashMap<String, String>()
        contextData["&&products"] = ";{pid};;;;".replace("{pid}", productId)
        contextData["app.pagename"] = "app.checkout.overview"
        MobileCore.trackAction("app.cart_overview.click: open_native_pdp", contextData)
        AnalyticsTracker.logEvent("app_cart_overview_click_open_native_pdp", null)
    }
    companion object
}
