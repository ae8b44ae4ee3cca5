/*
 * Drives the reorder screen. On construction it registers itself as the view's action listener,
 * creates a CartApi for the current country, then starts two independent requests: one for
 * previously ordered articles through ReorderProductsFetcher, and one for the current cart.
 * Fetched articles become VariantData rows, which are handed to a grid and a list
 * ReorderVariantAdapter that share the same list; the view shows one of them and switches on user
 * clicks. Cart edits from the adapters go through CartApi.addToCart. Successful responses update
 * the CartManager singleton, whose cartQuantities map the failure paths read back to restore a
 * control's value. Screen-level outcomes, such as no articles or a fetcher error, go to Listener.
 */
package app.cart.variants

import android.app.Activity
import android.content.Intent

import api.ReorderProductsFetcher

import app.cart.CartApi
import app.cart.CartManager
import app.cart.errors.CartResponseParser
import app.cart.errors.CartTracking
import app.cart.errors.TrackingParamsBuilder
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.HttpClientFactory
import app.core.PageTracker
import app.media.UrlUtil
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.product.getArticlePrice

import com.adobe.marketing.mobile.MobileCore

import de.belvevel.lib.api.model.cart.CartModel
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.pdp.detail.Article
import de.belvevel.lib.api.model.pdp.detail.Picture
import de.belvevel.lib.api.model.reorder.ArticleAndProduct
import de.belvevel.lib.api.model.reorder.ArticlesAndProductData
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.pdp.ProductDetailActivity
import de.belvevel.lib.presentation.pdp.cartcomponent.CartAddRemoveView
import de.belvevel.lib.presentation.pdp.cartcomponent.CartDropDownView
import de.belvevel.lib.presentation.reorder.ReorderVariantActivity
import de.belvevel.lib.presentation.reorder.ReorderVariantView

import retrofit2.Response

/**
 * Implements three callback interfaces, so the view, the adapters and the fetcher all report back
 * to this one object; activity may be null, and several methods cast it to ReorderVariantActivity.
 */
class ReorderVariantPresenter internal constructor(
    private val activity: Activity?,
    val reorderView: ReorderVariantView,
    val contextConfig: ContextConfig,
    val countryUtil: CountryStore,
    val remoteConfig: FeatureFlags,
    val listener: Listener
) : ReorderVariantView.ActionListener, ReorderVariantAdapter.VariantActionListener,
    ReorderProductsFetcher.ReorderListener {

    private val logTag = "reorder_variant"
    /**
     * Set only in onArticles when at least one variant was built; it stays null otherwise, which
     * turns onGridClicked into a no-op.
     */
    private var gridAdapter: ReorderVariantAdapter? = null
    /**
     * Built together with gridAdapter from the same variant list, so both layouts show the same
     * rows.
     */
    private var listAdapter: ReorderVariantAdapter? = null

    /**
     * Assigned in init before loadInitialData, because loadCart uses it immediately.
     */
    private val cartService: CartApi

    init {
        // Registered before any request starts, so view callbacks reach this presenter from the
        // first moment.
        reorderView.setActionListener(this)
        cartService = CartApi(countryUtil.currentCountry.id, activity)
        // Must stay after the cartService assignment, since loadCart calls cartService straight
        // away.
        loadInitialData()
    }

    /**
     * Puts the control back to the quantity CartManager last recorded for this article, or 0 when
     * the article has no entry, so after a failed request it shows the known cart quantity rather
     * than the requested one.
     */
    private fun applyCartAddRemoveValue(articleId: Int, cartAddRemoveView: CartAddRemoveView) {
        if (CartManager.getInstance().cartQuantities[articleId] != null) {
            val value = CartManager.getInstance().cartQuantities[articleId]
            cartAddRemoveView.setSelectedCartValue(value!!)
        } else {
            cartAddRemoveView.setSelectedCartValue(0)
        }
    }

    /**
     * Same restore as applyCartAddRemoveValue, for the dropdown control.
     */
    private fun applyCartDropDownValue(articleId: Int, cartDropDown: CartDropDownView) {
        if (CartManager.getInstance().cartQuantities[articleId] != null) {
            val value = CartManager.getInstance().cartQuantities[articleId]
            cartDropDown.setSelectedCartValue(value!!)
        } else {
            cartDropDown.setSelectedCartValue(0)
        }
    }

    /**
     * Starts both requests without waiting; they may finish in either order, and the
     * notifyAdapters call in loadCart skips adapters that do not exist yet.
     */
    private fun loadInitialData() {
        loadReorderArticles()
        loadCart()
    }

    /**
     * Forwards the flag to reorderView.showError; the failure and 404 paths pass true, and the 400
     * path passes false once handleArticleNotFound returns true.
     */
    private fun setLoading(loading: Boolean) {
        reorderView.showError(loading)
    }

    /**
     * Passes the server's quantity to reorderView.showCartInfo; only the 409 branch calls it, with
     * a positive quantity.
     */
    private fun showServerError(serverQuantity: Int) {
        reorderView.showCartInfo(serverQuantity)
    }

    private fun resetCartAddRemoveView(cartAddRemoveView: CartAddRemoveView) {
        cartAddRemoveView.showNotificationScene()
    }

    /**
     * Redraws both adapters so rows pick up the latest CartManager quantities; the ?. calls skip
     * adapters that have not been built.
     */
    private fun notifyAdapters() {
        gridAdapter?.notifyDataSetChanged()
        listAdapter?.notifyDataSetChanged()
    }

    private fun loadReorderArticles() {
        val restClient = HttpClientFactory.createClient(activity)
        // Without an orderQueryApi service, no fetcher is created, so no fetcher callback arrives
        // from here and both adapters stay null.
        if (contextConfig.services.orderQueryApi != null) {
            val fetcher = ReorderProductsFetcher(contextConfig, restClient, countryUtil.currentCountry.id)
            fetcher.loadArticles(this)
        }
    }

    /**
     * Sends the new quantity for one article and reconciles the add/remove control with the
     * outcome. isAddition only sets the direction of the tracking event; previousValue defaults to
     * -1 when the caller has none, as in onCartRemoveClicked.
     */
    fun addToCart(
        view: CartAddRemoveView,
        productId: String,
        productPath: String,
        quantity: Int,
        articleId: Int,
        rating: Int,
        isAddition: Boolean,
        articlePrice: Double,
        usePreviousOrderPrice: Boolean,
        previousValue: Int = -1
    ) {
        cartService.addToCart(quantity, articleId, usePreviousOrderPrice, object : ApiCallback<CartModel?> {
            // The request never completed, so the control returns to the cart's recorded quantity
            // and a connection error is tracked.
            override fun onFailure(call: ApiCall<CartModel?>, t: Throwable) {
                applyCartAddRemoveValue(articleId, view)
                setLoading(true)
                PageTracker.trackError("reorder", "connection")
            }

            override fun onResponse(call: ApiCall<CartModel?>, response: Response<CartModel?>) {
                // A successful status with a null body is handled like an error status and takes
                // the else branch.
                if (response.isSuccessful && response.body() != null) {
                    // Tracks a fixed quantity of 1 whatever the quantity argument is, along with
                    // the previous-order price flag and previousValue.
                    CartTracking.trackAddOrRemove(
                        "reorder",
                        isAddition,
                        productId,
                        rating,
                        1,
                        articlePrice,
                        "/reorder/home",
                        usePreviousOrderPrice,
                        previousValue
                    )
                    handleCartResponse(response)
                } else {
                    // Runs for every error status before the branch, so its effect on view happens
                    // for any code; only the 409 case reads the returned quantity.
                    val serverQuantity = CartResponseParser.applyCartValueFromResponse(response, view)
                    when {
                        // For a 409, a positive server quantity is reported, e.g. a server
                        // quantity of 3 shows cart info 3; a quantity of 0 or less puts the
                        // control into its notification scene.
                        response.code() == 409 -> {
                            if (serverQuantity > 0) showServerError(serverQuantity)
                            else resetCartAddRemoveView(view)
                        }
                        // For a 404, the recorded quantity is restored as on a connection failure,
                        // and setLoading(true) is called.
                        response.code() == 404 -> {
                            applyCartAddRemoveValue(articleId, view)
                            setLoading(true)
                        }
                        response.code() == 400 -> {
                            // setLoading(false) runs only when handleArticleNotFound says it
                            // handled the response; other 400 bodies change nothing here.
                            if (CartResponseParser.handleArticleNotFound(response, articleId, view)) {
                                setLoading(false)
                            }
                        }
                    }
                    // Every non-success outcome is tracked as a server error, including codes that
                    // no branch above handles.
                    PageTracker.trackError("reorder", "server")
                }
            }
        })
    }

    /**
     * Dropdown version of addToCart. It has no 409 branch and no applyCartValueFromResponse call,
     * and it tracks the chosen quantity through trackCartChange, with false and -1 as the last two
     * arguments.
     */
    fun addToCartDropDown(
        view: CartDropDownView,
        productId: String,
        productPath: String,
        quantity: Int,
        articleId: Int,
        rating: Int,
        articlePrice: Double,
        usePreviousOrderPrice: Boolean
    ) {
        cartService.addToCart(quantity, articleId, usePreviousOrderPrice, object : ApiCallback<CartModel?> {
            override fun onFailure(call: ApiCall<CartModel?>, t: Throwable) {
                applyCartDropDownValue(articleId, view)
                setLoading(true)
                PageTracker.trackError("reorder", "connection")
            }

            override fun onResponse(call: ApiCall<CartModel?>, response: Response<CartModel?>) {
                if (response.isSuccessful && response.body() != null) {
                    CartTracking.trackCartChange(
                        "reorder",
                        productId,
                        quantity,
                        rating,
                        articlePrice,
                        articleId,
                        "/reorder/home",
                        false,
                        -1
                    )
                    handleCartResponse(response)
                } else {
                    when {
                        response.code() == 404 -> {
                            applyCartDropDownValue(articleId, view)
                            setLoading(true)
                        }
                        response.code() == 400 -> {
                            if (CartResponseParser.handleArticleNotFound(response, articleId, view)) {
                                setLoading(false)
                            }
                        }
                    }
                    PageTracker.trackError("reorder", "server")
                }
            }
        })
    }

    /**
     * Reached only after the caller checked body() != null, which the !! relies on. The singleton
     * is updated first, then the activity's cart badge is refreshed.
     */
    private fun handleCartResponse(response: Response<CartModel?>) {
        CartManager.getInstance().updateCart(response.body()!!)
        (activity as ReorderVariantActivity).refreshCartBadge()
    }

    private fun trackOpenPdp(productId: String) {
        val trackDataMap = HashMap<String, String>()
        // Fills the product string by replacing the placeholder, e.g. productId 123 gives
        // ;123;;;;.
        trackDataMap["&&products"] = ";{pid};;;;".replace("{pid}", productId)
        trackDataMap["app.pagename"] = "reorder"
        MobileCore.trackAction("app.reorder.click: open_native_pdp", trackDataMap)
    }

    /**
     * Keeps one VariantData per entry whose product lists an article with the ordered
     * shopArticleId, and silently drops entries with no match. Output order follows the input
     * list.
     */
    private fun buildVariantList(articleAndProductList: List<ArticleAndProduct>): List<VariantData> {
        val variantDataList: MutableList<VariantData> = ArrayList()
        for (articleAndProduct in articleAndProductList) {
            val articleList: MutableList<Article> = ArrayList()
            for (article in articleAndProduct.productModel.product.articles) {
                // The null check means articles without an id never match.
                if (article.id != null && article.id == articleAndProduct.article.shopArticleId) {
                    articleList.add(article)
                }
            }
            if (articleList.isNotEmpty()) {
                // If several articles share the id, the first one in the product's list wins.
                val article = articleList[0]
                // A missing price becomes 0.0, so the row is still shown rather than dropped.
                val articlePrice = article.getArticlePrice() ?: 0.0
                val productId = articleAndProduct.productModel.product.shopIdentifier
                val productPath = articleAndProduct.productModel.product.path
                val productTitle = articleAndProduct.productModel.product.title
                // Needs at least one picture; the first picture's review field becomes the row
                // image.
                val productImage = (articleAndProduct.productModel.product.pictures[0] as Picture).review
                val rating = articleAndProduct.productModel.feedbackAggregate.averageRating
                val amountRating = articleAndProduct.productModel.feedbackAggregate.numberOfReviews.total.toInt()
                // Equal to article.id by the filter above.
                val articleId = articleAndProduct.article.shopArticleId

                variantDataList.add(
                    VariantData(
                        productId, productPath, productTitle,
                        productImage, rating, amountRating, articlePrice, articleId, article
                    )
                )
            }
        }
        return variantDataList
    }

    /**
     * Both outcomes end in notifyAdapters; after a failure or a null body, CartManager keeps its
     * previous contents and rows redraw with those.
     */
    private fun loadCart() {
        cartService.getCart(object : ApiCallback<CartModel?> {
            override fun onFailure(call: ApiCall<CartModel?>, t: Throwable) {
                notifyAdapters()
            }

            override fun onResponse(call: ApiCall<CartModel?>, response: Response<CartModel?>) {
                if (response.isSuccessful && response.body() != null) {
                    CartManager.getInstance().updateCart(response.body()!!)
                }
                notifyAdapters()
            }
        })
    }

    /**
     * Does nothing when activity is null. Otherwise it builds both adapters and shows one; an
     * empty variant list is reported the same way as onEmpty.
     */
    override fun onArticles(articlesAndProductData: ArticlesAndProductData) {
        if (activity != null) {
            val variantDataList = buildVariantList(articlesAndProductData.getAvailableArticles())
            if (variantDataList.isNotEmpty()) {
                // Product-view tracking fires once per non-empty load, before a layout is shown.
                MobileCore.trackAction(
                    "app.reorder: product_view",
                    TrackingParamsBuilder.buildProductsMap(variantDataList, contextConfig.currency)
                )
                // first argument is the layout mode: 0 for grid, 1 for list
                gridAdapter = ReorderVariantAdapter(0, variantDataList, this, activity, contextConfig)
                listAdapter = ReorderVariantAdapter(1, variantDataList, this, activity, contextConfig)

                // The flag chooses only the first layout shown; onGridClicked and onListClicked
                // switch it afterwards.
                if (remoteConfig.isReorderGridEnabled) {
                    reorderView.showGridLayout(gridAdapter!!)
                } else {
                    reorderView.showListLayout(listAdapter!!)
                }
            } else {
                PageTracker.trackError(logTag, "ARTICLE_NOT_FOUND")
                listener.onArticleNotFound()
            }
        }
    }

    /**
     * Opens the stock reminder page in BaseWebActivity with request code 1001; nothing happens
     * when UrlUtil returns no URL.
     */
    override fun onVariantInfoRequested(productId: Int, productPath: String) {
        val productUrl = UrlUtil.buildStockReminderUrl(contextConfig, productPath, productId)
        if (productUrl != null) {
            val intent = Intent(activity, BaseWebActivity::class.java)
            intent.putExtra("WEB_URL", productUrl)
            (activity as ReorderVariantActivity).startActivityForResult(intent, 1001)
        }
    }

    /**
     * Turns productPath into an absolute URL and its first path segment for the detail screen,
     * then tracks the open.
     */
    override fun onVariantClicked(productId: String, productPath: String) {
        val url = UrlUtil.toAbsoluteUrl(productPath)
        val pathSegment = UrlUtil.getFirstPathSegment(url)
        ProductDetailActivity.start(activity, productId, productPath, url, pathSegment)
        trackOpenPdp(productId)
    }

    /**
     * Before onArticles has built the adapters, this shows nothing and tracks nothing.
     */
    override fun onGridClicked() {
        gridAdapter?.let {
            reorderView.showGridLayout(it)
            MobileCore.trackAction("app.reorder.click: grid_view", null)
        }
    }

    /**
     * Called by the fetcher on failure; it is tracked and then passed to the host Listener.
     */
    override fun onError() {
        PageTracker.trackError(logTag, "server")
        listener.onServerError()
    }

    override fun onListClicked() {
        listAdapter?.let {
            reorderView.showListLayout(it)
            MobileCore.trackAction("app.reorder.click: list_view", null)
        }
    }

    /**
     * Removal uses the same request as adding, with isAddition false and no previousValue, so
     * tracking receives -1.
     */
    override fun onCartRemoveClicked(
        view: CartAddRemoveView,
        productId: String,
        productPath: String,
        quantity: Int,
        articleId: Int,
        rating: Int,
        articlePrice: Double,
        usePreviousOrderPrice: Boolean
    ) {
        addToCart(
            view,
            productId,
            productPath,
            quantity,
            articleId,
            rating,
            false,
            articlePrice,
            usePreviousOrderPrice
        )
    }

    /**
     * Tracks the click first, then opens the shipping costs page only if a URL is available.
     */
    override fun onLegalClicked() {
        MobileCore.trackAction("app.reorder.click: shipping_cost", null)
        val url = UrlUtil.getShippingCostsUrl()
        if (url != null) {
            BaseWebActivity.launch(activity, url)
        }
    }

    /**
     * Reported exactly like an empty variant list in onArticles.
     */
    override fun onEmpty() {
        PageTracker.trackError(logTag, "ARTICLE_NOT_FOUND")
        listener.onArticleNotFound()
    }

    /**
     * Joins UrlUtil.baseUrl3 with the configured reorder path to open the order overview.
     */
    override fun onButtonClicked() {
        val url = UrlUtil.baseUrl3 + contextConfig.website.paths.reorder
        BaseWebActivity.launch(activity, url)
        MobileCore.trackAction("app.reorder.click: order_overview", null)
    }

    /**
     * Only tracks the toggle; no cart request is sent.
     */
    override fun onVoucherToggled(productId: String, articleId: Int, isChecked: Boolean) {
        CartTracking.trackVoucherCheck(productId, articleId, isChecked)
    }

    override fun onCartAddClicked(
        view: CartAddRemoveView,
        productId: String,
        productPath: String,
        quantity: Int,
        articleId: Int,
        rating: Int,
        articlePrice: Double,
        usePreviousOrderPrice: Boolean,
        previousValue: Int
    ) {
        // Passes isAddition true and forwards the caller's previousValue to tracking.
        addToCart(
            view,
            productId,
            productPath,
            quantity,
            articleId,
            rating,
            true,
            articlePrice,
            usePreviousOrderPrice,
            previousValue
        )
    }

    override fun onCartDropdownChanged(
        view: CartDropDownView,
        productId: String,
        productPath: String,
        quantity: Int,
        articleId: Int,
        rating: Int,
        articlePrice: Double,
        usePreviousOrderPrice: Boolean
    ) {
        // Dropdown changes send the selected quantity itself, through addToCartDropDown.
        addToCartDropDown(
            view,
            productId,
            productPath,
            quantity,
            articleId,
            rating,
            articlePrice,
            usePreviousOrderPrice
        )
    }

    /**
     * Implemented by the host to react when there are no reorderable articles or the fetcher
     * fails.
     */
    interface Listener {
        fun onArticleNotFound()
        fun onServerError()
    }

    companion object
}
