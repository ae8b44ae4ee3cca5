/*
 * Drives the native home tab from one config. Construction wires the view to this presenter, then
 * starts the content loaders and the customer loaders. Each loader first checks its service URL,
 * feature flag or login, and hides or blanks its section when one is missing. Otherwise it
 * enqueues Retrofit calls, mostly through callback, which routes a body to a show method and any
 * failure to a hide or blank path. Three fields carry state between the async results and the
 * click handlers: the banner slides for impression tracking, the active campaign for its links,
 * and the recommendations controller, created on first use. Clicks open web pages, deep links,
 * dialogs or activities, many after logging an action through MobileCore.
 */
package app.home

import android.app.Activity
import android.content.SharedPreferences
import android.view.ViewGroup
import api.BonusPointsClient
import api.CustomerGroup
import api.DeliveryStateClient
import api.HomeFeedClient
import api.MagazineClient
import api.RecommendationClient
import api.ReferFriendClient
import api.ReviewClient
import api.ShopCategoriesClient
import api.StampCardClient
import api.TwinTeaserClient
import app.campaign.CampaignLoader
import app.cart.CartApi
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.FeatureFlags2
import app.core.HttpClientFactory
import app.core.UserSettings
import app.imageurl.ApiConfig
import app.media.UrlUtil
import app.recommendations.RecommendationsController
import app.resources2.ResourceIds
import auth.session.SessionManager
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.bonuspoints.BalanceResponse
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import de.belvevel.lib.api.model.cart.CartModel
import de.belvevel.lib.api.model.contentful.Brand
import de.belvevel.lib.api.model.contentful.ContentfulBannerResponse
import de.belvevel.lib.api.model.contentful.ContentfulBrandsResponse
import de.belvevel.lib.api.model.contentful.ContentfulDiscountBannerResponse
import de.belvevel.lib.api.model.contentful.Slide
import de.belvevel.lib.api.model.contentful.TwinTeaserResponse
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import de.belvevel.lib.api.model.deliverystate.DeliveryState
import de.belvevel.lib.api.model.deliverystate.Parcel
import de.belvevel.lib.api.model.pdp.detail.Product
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel
import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import de.belvevel.lib.api.model.referfriend.ReferFriendResponse
import de.belvevel.lib.api.model.shopmagazine.Article
import de.belvevel.lib.api.model.shopmagazine.ShopMagazineResponse
import de.belvevel.lib.api.model.stampcard.StampCardOverviewResponse
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.home.referfriend.ReferFriendActivity
import de.belvevel.lib.presentation.home.tabs.nativehome.NativeHomeView
import de.belvevel.lib.presentation.login.SSOLoginActivity
import de.belvevel.lib.presentation.pdp.ProductDetailActivity
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity
import de.belvevel.lib.ui.DeepLinkingActivity
import de.belvevel.lib.ui.util.AlertDialogs
import app.core.IntentFactory
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the native home tab: the content feeds (banners, brands, discount, twin teaser, special
 * offers, magazine, campaign) and the customer's own sections (bonus points, stamp card, refer a
 * friend, delivery state, cart preview, recommendations), and handles the user's actions on them.
 * A section without a service URL or data is hidden. Only an interactive home loads the campaign, which may
 * open the campaign popup.
 */
class NativeHomePresenter(
    private val activity: Activity,
    private val view: NativeHomeView,
    private val contextConfig: ContextConfig,
    private val countryUtil: CountryStore,
    private val customerSettingsController: UserSettings,
    private val sessionController: SessionManager,
    private val sharedPreferences: SharedPreferences,
    private val remoteConfig: FeatureFlags,
    private val interactive: Boolean
) : NativeHomeView.Listener, RecommendationsController.Listener, CampaignLoader.CampaignListener {

    companion object {
        /** Analytics ids of the banners already tracked as seen since the home screen was resumed. */
        @JvmStatic
        var shownBannerMap: HashMap<String, Boolean> = HashMap()

        /**
         * Request code handed with LOGIN_SUB_STATE to the recommendation calls that may open the
         * login screen when a guest saves a product.
         */
        private const val REQUEST_CODE_LOGIN = 1358
        private const val LOGIN_SUB_STATE = "home"
    }

    /**
     * Read on each use, so every request takes the country current at that moment.
     */
    private val siteId get() = countryUtil.getCurrentCountry().id
    private val paths get() = contextConfig.website.paths
    /**
     * Banner slides from the last successful banner feed; empty until then, which leaves
     * impression tracking with nothing to report.
     */
    private var slides: List<Slide> = emptyList()
    /**
     * Null until onCampaignReady; the campaign link and info clicks do nothing while it is null.
     */
    private var activeCampaign: ActiveCampaign? = null
    /**
     * Created by loadRecommendations on first use and reused afterwards; saved-product handling
     * waits for it.
     */
    private var recommendationsController: RecommendationsController? = null

    /**
     * The listener is set before any load starts, so view events that arrive while the feeds are
     * in flight already reach this presenter.
     */
    init {
        view.sessionController = sessionController
        view.listener = this
        view.setupReferFriendCard()
        loadHomeContent()
        refreshData()
    }

    /** Every home resume: the feedback card and the customer's bonus points may have changed. */
    fun onHomeResumed() {
        // Nothing else is reloaded here.
        view.updateFeedbackCard()
        loadBonusPoints()
    }

    /** The content feeds of the home screen. */
    fun loadHomeContent() {
        view.setRrpText()
        // One client serves the feed loaders, the twin teaser and the special offers; the magazine
        // builds its own.
        val client = HttpClientFactory.createClient(activity)
        loadHomeFeeds(client)
        loadTwinTeaser(client)
        loadSpecialOffers(client)
        loadMagazine()
        if (interactive) {
            // No reference is kept; the campaign comes back through onCampaignReady.
            CampaignLoader(activity, contextConfig, sharedPreferences, countryUtil, this)
        }
    }

    /** The customer's own sections, e.g. after a pull to refresh or a login. */
    fun refreshData() {
        // Bonus points, stamp card, refer a friend and delivery state each check the login
        // themselves; the cart preview depends only on the remote flag.
        loadBonusPoints()
        loadStampCard()
        loadReferFriend()
        loadDeliveryState()
        loadShopProducts()
    }

    /** The cart preview: the products of the shop cart, with their feedback. */
    fun loadShopProducts() {
        // With the preview switched off remotely, no cart request is made.
        if (!remoteConfig.isHomeCartPreviewEnabled()) {
            view.hideCartPreview()
            return
        }
        CartApi(siteId, activity).getCart(callback({ cart: CartModel ->
            val ids = cart.articles.orEmpty().mapNotNull { it.psId.toIntOrNull() }.distinct()
            // psIds that are not whole numbers are dropped and repeats removed: "12", "x", "12",
            // "7" give [12, 7]; an empty result hides the preview.
            if (ids.isEmpty()) view.hideCartPreview() else loadCartProducts(ids)
        }, { view.hideCartPreview() }))
    }

    private fun loadCartProducts(ids: List<Int>) {
        // A second request fetches those products with their feedback; an empty success list hides
        // the preview as well.
        ReviewClient(contextConfig.services.shopProductApi, HttpClientFactory.createClient(activity), siteId,
            contextConfig.website.languageAndRegion)
            .getProductsWithFeedback(ids)
            .enqueue(callback({ list: ProductListWithFeedbackModel ->
                if (list.successList.isEmpty()) view.hideCartPreview() else view.setCartItems(list.successList)
            }, { view.hideCartPreview() }))
    }

    /**
     * After the login that saving a recommended product asked for: saves the product the guest
     * chose (kept by RecommendationsController) and forgets it.
     */
    fun trackSavedProductPosition() {
        val productId = sharedPreferences.getString("KEY_SAVED_PRODUCT_ID", null)
        // The position defaults to 0 when none was kept.
        val position = sharedPreferences.getInt("KEY_SAVED_PRODUCT_POSITION_AT_SRP", 0)
        val controller = recommendationsController
        // All three must hold: a kept product, a controller from an earlier recommendations load,
        // and a login. Otherwise the keys stay for a later call.
        if (productId.isNullOrEmpty() || controller == null || !sessionController.isLoggedIn()) return
        // The keys are removed before toggling, so a repeated call cannot save the same product a
        // second time.
        sharedPreferences.edit().remove("KEY_SAVED_PRODUCT_ID").remove("KEY_SAVED_PRODUCT_POSITION_AT_SRP").apply()
        controller.toggleSavedProduct(productId, position, customerSettingsController, LOGIN_SUB_STATE, activity, REQUEST_CODE_LOGIN)
    }

    /** Recommendations for the signed-in customer, from the recommendation service at url. */
    fun loadRecommendations(url: String?) {
        if (url == null) {
            view.hideRecommendations()
            return
        }
        // The controller is made once and kept, so later loads and the saved-product handling
        // share one instance.
        val controller = recommendationsController
            ?: RecommendationsController(activity, this, sessionController, sharedPreferences).also { recommendationsController = it }
        // The request carries the customer id and the site language, tagged as the native home
        // page type.
        RecommendationClient(url, HttpClientFactory.createClient(activity), FeatureFlags2.getCustomerId(activity))
            .getRecommendations(siteId, contextConfig.website.language, RecommendationClient.PageType.NATIVE_HOME)
            .enqueue(controller.createRecommendationsCallback())
    }

    // ---------------------------------------------------------------- loading

    private fun loadHomeFeeds(client: okhttp3.OkHttpClient) {
        val feeds = contextConfig.services.contentful
        // Without a feed config none of the three feed sections can load.
        if (feeds == null) {
            view.hideBannerCarousel()
            view.hideTopBrands()
            view.hideDiscountBanner()
            return
        }
        val homeFeeds = HomeFeedClient(feeds, client)
        // A null call hides the section just as a failed response does.
        homeFeeds.fetchBanners()?.enqueue(callback({ banners: ContentfulBannerResponse ->
            slides = banners.model.slides
            // Slides are kept before the carousel is set so scroll tracking can map positions to
            // them.
            view.setBannerCarousel(banners.model)
        }, { view.hideBannerCarousel() })) ?: view.hideBannerCarousel()
        homeFeeds.fetchBrands()?.enqueue(callback({ brands: ContentfulBrandsResponse ->
            if (brands.model.slides.isEmpty()) view.hideTopBrands() else view.setTopBrandsOptions(brands.model)
        }, { view.hideTopBrands() })) ?: view.hideTopBrands()
        homeFeeds.fetchDiscountBanner()?.enqueue(callback({ discount: ContentfulDiscountBannerResponse ->
            view.setDiscountBannerResponse(discount.model)
        }, { view.hideDiscountBanner() })) ?: view.hideDiscountBanner()
    }

    private fun loadTwinTeaser(client: okhttp3.OkHttpClient) {
        val url = contextConfig.services.contentful?.twinTeaser
        if (url == null) {
            // The same null is passed when the URL is missing and when the request fails.
            view.setTwinTeaserResponse(null)
            return
        }
        // Teasers are requested for guests or existing customers according to the login at load
        // time.
        val group = if (sessionController.isLoggedIn()) CustomerGroup.EXISTING_CUSTOMER else CustomerGroup.GUEST
        TwinTeaserClient(url, client).fetchTeasers(contextConfig.website.rootProductGroup, group)
            .enqueue(callback({ teaser: TwinTeaserResponse -> view.setTwinTeaserResponse(teaser.model) },
                { view.setTwinTeaserResponse(null) }))
    }

    private fun loadSpecialOffers(client: okhttp3.OkHttpClient) {
        val url = contextConfig.services.shopCategoriesApi
        if (url == null) {
            view.hideSpecialOffers()
            return
        }
        ShopCategoriesClient(url, client).fetchCategories(siteId, contextConfig.website.languageAndRegion)
            .enqueue(callback({ model: DalsaRexModel ->
                val specials = model.header.flatMap { it.specials }.distinctBy { it.extId }
                // Specials of all header entries are merged and repeated extIds dropped, keeping
                // the first: ids a, b then b, c give a, b, c.
                if (specials.isEmpty()) view.hideSpecialOffers() else view.setSpecialOffers(specials, contextConfig)
            }, { view.hideSpecialOffers() }))
    }

    private fun loadMagazine() {
        val url = contextConfig.services.magazineService
        if (url == null) {
            view.hideShopMagazine()
            return
        }
        // This client is built without the activity, unlike the others here.
        MagazineClient(url, HttpClientFactory.createClient()).getArticles(siteId, contextConfig.website.languageAndRegion)
            .enqueue(callback({ magazine: ShopMagazineResponse ->
                if (magazine.articles.isEmpty()) view.hideShopMagazine() else view.setShopMagazine(magazine.articles)
            }, { view.hideShopMagazine() }))
    }

    private fun loadBonusPoints() {
        val url = contextConfig.services.bonusPointsApi
        // Guests and disabled setups get a zero balance with no full count or date; the login flag
        // is passed on as it stands.
        if (url == null || !remoteConfig.isBonusPointsEnabled() || !sessionController.isLoggedIn()) {
            view.setBonusPoints(0, null, null, sessionController.isLoggedIn(), contextConfig)
            return
        }
        BonusPointsClient(url, HttpClientFactory.createAuthenticatedOkHttpClient(activity)).getBalance()
            .enqueue(callback({ balance: BalanceResponse ->
                val expiring = balance.expiringBonusPoints?.firstOrNull()
                // Only the first expiring entry counts; its date becomes an empty string when
                // there is none, while the error path passes null.
                view.setBonusPoints(balance.balance.active, balance.balance.full, expiring?.date ?: "", true, contextConfig)
            }, { view.setBonusPoints(0, null, null, true, contextConfig) }))
    }

    private fun loadStampCard() {
        val url = contextConfig.services.stampCardApi
        if (url == null || !remoteConfig.isStampCardEnabled() || !sessionController.isLoggedIn()) {
            view.hideStampCard()
            view.setNewFeatureVisible(false)
            return
        }
        val client = StampCardClient(url, HttpClientFactory.createAuthenticatedOkHttpClient(activity),
            ApiConfig.extractHost(contextConfig.website.baseUrl), siteId)
        // Two steps: the plain-text answer of the enabled check, trimmed, must equal "true" before
        // the overview is asked for; use closes the body after reading.
        client.fetchEnabled().enqueue(callback({ body: ResponseBody ->
            if (body.use { it.string().trim() } == "true") {
                client.fetchOverview().enqueue(callback({ card: StampCardOverviewResponse ->
                    if (card.latestStampCardOverview == null) {
                        view.hideStampCard()
                    } else {
                        view.setStampCard(card, contextConfig.currency.symbol)
                        // The new-feature marker is shown only together with a filled card.
                        view.setNewFeatureVisible(true)
                    }
                }, { view.hideStampCard() }))
            } else {
                view.hideStampCard()
                view.setNewFeatureVisible(false)
            }
        }, { view.hideStampCard() }))
    }

    private fun loadReferFriend() {
        val url = contextConfig.services.referAFriendApi
        // Guests and a missing URL hide the promo card; the reward is requested for the current
        // country code.
        if (url == null || !sessionController.isLoggedIn()) {
            view.hidePromoCard()
            return
        }
        ReferFriendClient(url, HttpClientFactory.createAuthenticatedOkHttpClient(activity))
            .getReferrerReward(countryUtil.getCurrentCountry().code)
            .enqueue(callback({ reward: ReferFriendResponse -> view.setReferFriendZooPoints(reward.value) }, { view.hidePromoCard() }))
    }

    /**
     * The parcels of the customer's orders, each marked with its order and whether that order comes
     * in several parcels.
     */
    private fun loadDeliveryState() {
        val url = contextConfig.services.orderDeliveryStatusApi
        if (url == null || !remoteConfig.isDeliveryStatusHomeFeedEnabled() || !sessionController.isLoggedIn()) {
            view.hideDeliveryState()
            return
        }
        // Each parcel object is changed in place: it is stamped with its order and marked split
        // when that order holds more than one parcel. An order with parcels p1 and p2 gives both
        // splitOrder true, and a single-parcel order gives false. Parcels of all orders are then
        // flattened into one list.
        DeliveryStateClient(url, HttpClientFactory.createAuthenticatedOkHttpClient(activity)).getDeliveryState()
            .enqueue(callback({ state: DeliveryState ->
                val parcels = state.flatMap { item ->
                    item.parcels.onEach { it.orderId = item.order; it.splitOrder = item.parcels.size > 1 }
                }
                if (parcels.isEmpty()) view.hideDeliveryState() else view.setDeliveryState(parcels, contextConfig)
            }, { view.hideDeliveryState() }))
    }

    /**
     * A Retrofit callback that hands a successful body to onBody and everything else to onError.
     * Nothing is delivered to a finishing activity.
     */
    private fun <T> callback(onBody: (T) -> Unit, onError: () -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Results for a finishing activity are dropped, so no view is touched after the screen
            // closes.
            if (activity.isFinishing) return
            val body = response.body()
            // A non-2xx status and a 2xx with no body both count as errors.
            if (response.isSuccessful && body != null) onBody(body) else onError()
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network or parsing failures take the same error path.
            if (!activity.isFinishing) onError()
        }
    }

    // ---------------------------------------------------------------- campaign and recommendations

    override fun onCampaignReady(activeCampaign: ActiveCampaign) {
        // Kept for the later link and info clicks.
        this.activeCampaign = activeCampaign
        view.setPromotionCardDetails(activeCampaign)
        view.setSpecialPromotionCardDetails(activeCampaign)
    }

    override fun onRecommendationsLoaded(recommendations: RecommendationResponse) {
        val container = view.findViewById<ViewGroup>(ResourceIds.recommendationsSection)
        // Cleared first so a reload replaces the sections instead of adding to them.
        container.removeAllViews()
        // The first recommendation group gets no top divider; every later one does.
        var hasTopDivider = false
        for (recommendation in recommendations) {
            recommendationsController?.showRecommendations(recommendation, container, countryUtil, contextConfig,
                customerSettingsController, sessionController, sharedPreferences, hasTopDivider, REQUEST_CODE_LOGIN, LOGIN_SUB_STATE)
            hasTopDivider = true
        }
        // An empty response hides the section after the container was cleared.
        if (recommendations.isEmpty()) view.hideRecommendations() else view.setRecommendationsView(remoteConfig)
    }

    override fun onRecommendationsVisible() {
        // Shows the section again with the current remote config, without reloading it.
        view.setRecommendationsView(remoteConfig)
    }

    override fun onSavedProductsChanged() {
        recommendationsController?.refreshListViewIfShown()
    }

    override fun onLoadError2() {
        view.hideRecommendations()
    }

    // ---------------------------------------------------------------- user actions

    private fun openWebPage(path: String?) {
        // A null path opens nothing; other paths are made absolute before the web screen opens.
        path?.let { BaseWebActivity.launch(activity, UrlUtil.toAbsoluteUrl(it)) }
    }

    private fun openLink(url: String?) {
        // Null or empty links are ignored.
        if (!url.isNullOrEmpty()) DeepLinkingActivity.launchWithTracking(activity, url, false)
    }

    private fun track(action: String) {
        // Each action carries the native home page name as context.
        MobileCore.trackAction(action, hashMapOf("app.pagename" to "app.native_home"))
    }

    override fun onStampCardClick() {
        // The three stamp card clicks open the same page and differ only in the tracked action.
        track("app.home.click: stamp_card_new")
        openWebPage(paths.stampCard)
    }

    override fun onStampCardDetailsClick() {
        track("app.home.click: stamp_card")
        openWebPage(paths.stampCard)
    }

    override fun onStampCardInfoClick() {
        track("app.home.click: stamp_card_info")
        openWebPage(paths.stampCard)
    }

    override fun onCouponButtonClick() {
        track("app.home.click: stamp_card_coupon")
        openWebPage(paths.voucher)
    }

    override fun onNavButtonClick() {
        // Logged-in customers go to reorder; guests are sent to login instead.
        if (sessionController.isLoggedIn()) {
            track("app.home.click: reorder")
            openWebPage(paths.reorder)
        } else {
            track("app.home.click: login")
            // Home reloads when the login screen returns RESULT_OK for its default request code.
            SSOLoginActivity.startLogin(activity, false, LOGIN_SUB_STATE, null)
        }
    }

    override fun onMoreClick() {
        track("app.home.click: newsletter")
        openWebPage(paths.newsletter)
    }

    override fun onDiscountClick() {
        track("app.home.click: discount_banner")
        SearchHomeActivity.launch(activity)
    }

    override fun onReferFriendClick() {
        track("app.home.click: refer_a_friend")
        ReferFriendActivity.start(activity)
    }

    override fun onPromoCardClick() {
        track("app.home.click: refer_a_friend_card")
        ReferFriendActivity.start(activity)
    }

    override fun onLinkClick(targetUrl: String) {
        openLink(targetUrl)
    }

    override fun onViewAllOffersClick() {
        track("app.home.click: campaign")
        // Before a campaign arrives the link is null and openLink does nothing.
        openLink(activeCampaign?.targetLink)
    }

    override fun onBonusPointsClick() {
        track("app.home.click: bonus_points")
        openWebPage(paths.bonusPoints)
    }

    override fun onBannerInfoClick() {
        AlertDialogs.showMessageDialog(activity, activity.getString(R.string.home_banner_info)).show()
    }

    override fun onCouponInfoClick() {
        activeCampaign?.let { AlertDialogs.showMessageDialog(activity, it.generalInfoText).show() }
    }

    override fun onShopAllClick() {
        track("app.home.click: shop_all")
        SearchHomeActivity.launch(activity)
    }

    override fun onBrandClick(brand: Brand) {
        openLink(brand.targetLink)
    }

    override fun onSlideSelected(banner: Slide?) {
        openLink(banner?.targetLink)
    }

    override fun onArticleClick(article: Article) {
        BaseWebActivity.launch(activity, article.url)
    }

    override fun onCartItemClick(product: Product) {
        val url = UrlUtil.toAbsoluteUrl(product.path)
        // The detail screen gets the shop id, the raw path, its absolute URL and that URL's first
        // path segment.
        ProductDetailActivity.start(activity, product.shopIdentifier, product.path, url, UrlUtil.getFirstPathSegment(url))
    }

    override fun onParcelClicked(parcel: Parcel?) {
        // With no order detail path the click does nothing. A parcel with order A1 under /orders
        // opens /orders/A1; without an order id the list itself opens.
        val orderDetail = paths.orderDetail ?: return
        openWebPage(parcel?.orderId?.let { "$orderDetail/$it" } ?: orderDetail)
    }

    override fun onViewAllClicked() {
        // Falls back to the account page when no order detail path is set.
        openWebPage(paths.orderDetail ?: paths.account)
    }

    override fun onSpecialOfferClick(url: String, slug: String) {
        track("app.home.click: special_offer")
        IntentFactory.openLevelThreeCategory(activity, UrlUtil.toAbsoluteUrl(url))
    }

    /**
     * Tracks each banner of the carousel once per resume of the home screen, when it is first
     * fully on screen.
     */
    override fun onScrollPositionChanged(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        firstCompletelyVisibleItemPosition: Int,
        lastCompletelyVisibleItemPosition: Int
    ) {
        // Min and max accept the two completely visible positions in either order; e.g. 3 and 2
        // give the range 2..3.
        val first = minOf(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition)
        val last = maxOf(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition)
        // A negative value means no banner is fully visible, so nothing is tracked.
        if (first < 0) return
        for (position in first..last) {
            // Positions count only slides with a mobile image; a position past that list is
            // skipped.
            val slide = slides.filter { it.mobileImage != null }.getOrNull(position) ?: continue
            // put returns the previous entry, so null means this analytics id is seen for the
            // first time; the tracked position is one-based.
            if (shownBannerMap.put(slide.analyticsId, true) == null) {
                MobileCore.trackAction("app.banner.impression", hashMapOf("app.banner.id" to slide.analyticsId, "app.banner.position" to (position + 1).toString()))
            }
        }
    }
}
