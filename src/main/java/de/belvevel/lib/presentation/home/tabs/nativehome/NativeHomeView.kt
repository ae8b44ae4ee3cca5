/*
 * Builds and drives a home screen of stacked sections inside a swipe-to-refresh layout: banner
 * carousel, top brands, recommendations, magazine, twin teasers, cart items, delivery state,
 * special offers, stamp card, bonus points, promotion, feedback and refer-a-friend cards. When the
 * layout is inflated, the content container is filled from HomeContentManager content through
 * HomeViewOrder, or from a default order. Each horizontal list and most clickable views are wired
 * at that point. After that, the owner pushes data in through the set and hide methods, which
 * replace shimmer placeholders with content and switch section visibility. Input flows the other
 * way: adapter callbacks and the single id-based onClick dispatcher are forwarded to the Listener
 * the owner assigns. Shimmer frames are addressed by position in the shared shimmerIds array, and
 * setupReferFriendCard must run before the refer-a-friend methods, since it creates the helper
 * they use.
 */
package de.belvevel.lib.presentation.home.tabs.nativehome

import app.home.BannerCarouselAdapter
import app.home.CartItemAdapter
import app.home.DeliveryStateAdapter
import app.home.MagazineAdapter
import app.home.SpecialOffersAdapter
import app.home.TopBrandAdapter
import app.home.TwinTeaserAdapter
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import app.core.FeatureFlags
import app.imageurl.DateUtils
import de.bitiba.R
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import de.belvevel.lib.api.model.contentful.BannerModel
import de.belvevel.lib.api.model.contentful.Brand
import de.belvevel.lib.api.model.contentful.DiscountModel
import de.belvevel.lib.api.model.contentful.Model
import de.belvevel.lib.api.model.contentful.Slide
import de.belvevel.lib.api.model.contentful.TwinTeaserModel
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.deliverystate.Parcel
import de.belvevel.lib.api.model.pdp.detail.Product
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel
import de.belvevel.lib.api.model.shopmagazine.Article
import de.belvevel.lib.api.model.dalsarex.Special
import de.belvevel.lib.api.model.stampcard.StampCardOverviewResponse
import de.belvevel.lib.presentation.contentful.home.HomeContentManager
import de.belvevel.lib.presentation.contentful.home.HomeViewOrder
import app.media.UrlUtil
import app.resources2.ResourceIds
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import auth.session.SessionManager
import app.ui.EndSpacingDecoration
import app.ui.FeedbackCardPrefs
import app.ui.HorizontalAwareSwipeRefreshLayout
import app.ui.ReferFriendCard
import app.ui.ShareHelper
import app.ui.TextHighlighter
import java.util.Locale

/**
 * Views are looked up with findViewById on every call rather than cached, so each method acts on
 * whatever is currently in the inflated hierarchy. Adapter callbacks arrive through the
 * implemented listener interfaces and are forwarded to listener, minus the View argument.
 */
class NativeHomeView(context: Context, attrs: AttributeSet) :
    HorizontalAwareSwipeRefreshLayout(context, attrs), TopBrandAdapter.TopBrandListener,
    BannerCarouselAdapter.BannerListener, MagazineAdapter.MagazineClickListener,
    TwinTeaserAdapter.TwinTeaserClickListener, CartItemAdapter.CartItemListener,
    DeliveryStateAdapter.DeliveryStateListener, SpecialOffersAdapter.SpecialOfferClickListener,
    View.OnClickListener {
    /**
     * Must be assigned before setupReferFriendCard, which passes it to the ReferFriendCard it
     * creates; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sessionController: SessionManager

    /**
     * Callbacks the owner implements to react to taps and scrolling; this view does no navigation
     * itself and only reports what was tapped, along with the model object or URL the adapters
     * supplied.
     */
    interface Listener {
        fun onStampCardClick()
        fun onStampCardDetailsClick()
        fun onNavButtonClick()
        fun onMoreClick()
        fun onDiscountClick()
        fun onReferFriendClick()
        fun onLinkClick(targetUrl: String)
        fun onPromoCardClick()
        fun onViewAllOffersClick()
        fun onBonusPointsClick()
        fun onBannerInfoClick()
        fun onCouponButtonClick()
        fun onCouponInfoClick()
        fun onShopAllClick()
        fun onStampCardInfoClick()
        fun onBrandClick(brand: Brand)
        fun onSlideSelected(banner: Slide?)
        fun onArticleClick(article: Article)
        fun onCartItemClick(product: Product)
        fun onParcelClicked(parcel: Parcel? )
        fun onScrollPositionChanged(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, firstCompletelyVisibleItemPosition: Int, lastCompletelyVisibleItemPosition: Int)
        fun onViewAllClicked()
        fun onSpecialOfferClick(url: String, slug: String)
    }
    /**
     * Created only in setupReferFriendCard; setReferFriendZooPoints and showReferFriendCard use
     * it, so calling them before that setup throws UninitializedPropertyAccessException.
     */
    private lateinit var referAFriendHelper: ReferFriendCard
    /**
     * Runs once the layout has been inflated, so the sections are built and their lists and click
     * targets wired before the setters below look them up.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        populateHomeContent()
    }
    /**
     * Receives every forwarded event; it must be set before the first click or carousel scroll,
     * because the callbacks use it without a check.
     */
    lateinit var listener: Listener
    /**
     * Syncs the feedback card with the stored preference: shown until dismissFeedbackCard has
     * recorded a hide, and hidden from then on. The else branch writes the same hide flag again,
     * which leaves it unchanged.
     */
    fun updateFeedbackCard() {
        if(!FeedbackCardPrefs.isFeedbackCardHidden(context)) {
            showFeedbackPlaceholder()
        } else {
            dismissFeedbackCard()
        }
    }

    /**
     * Reports the section's current visibility, so it reflects the last call to showDeliveryState,
     * hideDeliveryState or setDeliveryState.
     */
    fun isDeliveryStateVisible(): Boolean = findViewById<LinearLayout>(ResourceIds.deliveryStateSection).visibility == View.VISIBLE

    /**
     * Creates the refer-a-friend helper and attaches a scroll listener to the home scroll view.
     * scrollDown tracks whether the details panel is currently shown: it starts true, stays true
     * after the panel is animated in, and becomes false after it is animated out. Example:
     * starting at scrollY 0, scrolling to 120 hides the panel and stores 120. Scrolling back to 80
     * shows it again, but only if shouldShowCard allows it.
     */
    fun setupReferFriendCard() {
        referAFriendHelper = ReferFriendCard(context, sessionController)
       var scrollDown = true
        var lastScrollY = 0
        val rvMagazineEnd = findViewById<androidx.core.widget.NestedScrollView>(
            ResourceIds.homeScrollView)
        // Shows the refer-a-friend details when scrolling up and hides them when scrolling down
        rvMagazineEnd.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY < lastScrollY && !scrollDown && referAFriendHelper.shouldShowCard()) {
                // Showing needs all three conditions: an upward move, the panel currently hidden,
                // and the helper's shouldShowCard. Further upward scrolls while the panel is shown
                // fall into the else branch and only update lastScrollY.
                ShareHelper.animateVisibility(
                    true,
                    findViewById<RelativeLayout>(ResourceIds.referFriendDetails),
                    findViewById<RelativeLayout>(ResourceIds.referFriendContent)
                )
                scrollDown = true
                lastScrollY = scrollY
            } else {
                // Hiding happens on the first downward move while the panel is shown. Later
                // downward moves only advance lastScrollY, so each change of direction animates at
                // most once.
                if (scrollY > lastScrollY && scrollDown) {
                    ShareHelper.animateVisibility(
                        false,
                        findViewById<RelativeLayout>(ResourceIds.referFriendDetails),
                        findViewById<RelativeLayout>(ResourceIds.referFriendContent)
                    )
                    scrollDown = false
                }
                lastScrollY = scrollY
            }
        })
   }

    override fun onProductClick(view: View, productDetail: Product) {
        listener.onCartItemClick(productDetail)
    }

    override fun onBrandClick(view: View, brand: Brand) {
        listener.onBrandClick(brand)
    }

    /**
     * Banner carousel scrolling is reported as visible item positions, not pixel offsets, via
     * notifyScrollPosition.
     */
    override fun onCarouselScrolled(carouselLayoutManager: LinearLayoutManager) {
        notifyScrollPosition(carouselLayoutManager)
    }

    override fun onViewAllClicked(view: View) {
        listener.onViewAllClicked()
    }

    override fun onLinkClick(targetUrl: String) {
        listener.onLinkClick(targetUrl)
    }

    override fun onSlideSelected(banner: Slide) {
        listener.onSlideSelected(banner)
    }

    override fun onItemClick(view: View, article: Article) {
        listener.onArticleClick(article)
    }

    override fun onParcelClicked(view: View, deliveryStateItem: Parcel ) {
        listener.onParcelClicked(deliveryStateItem)
    }

    override fun onSpecialOfferClick(url: String, slug: String) {
        listener.onSpecialOfferClick(url, slug)
    }

    /**
     * Dispatches clicks by comparing the clicked view's id with the ids of views looked up in this
     * layout; the first match wins. Clicks reach here only from views registered in
     * configureViews, setStampCard and applyStampCardCoupon, and a null view gives a null id that
     * matches nothing. Two pairs share a callback: offersCard and viewAllOffersButton both call
     * onViewAllOffersClick, and moreCard and moreButton both call onMoreClick.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == findViewById<LinearLayout>(ResourceIds.shopAllLayout).id) {
            listener.onShopAllClick()
        } else if (id == findViewById<Button>(ResourceIds.bonusPointsButton).id) {
            listener.onBonusPointsClick()
        } else if (id == findViewById<CardView>(ResourceIds.offersCard).id
            || id == findViewById<Button>(ResourceIds.viewAllOffersButton).id
        ) {
            listener.onViewAllOffersClick()
        } else if (id == findViewById<CardView>(ResourceIds.moreCard).id
            || id == findViewById<Button>(ResourceIds.moreButton).id
        ) {
            listener.onMoreClick()
        } else if (id == findViewById<Button>(ResourceIds.navButton).id) {
            listener.onNavButtonClick()
        } else if (id == findViewById<RelativeLayout>(ResourceIds.referFriendDetails).id) {
            // The details panel and the card that holds it report different callbacks:
            // onReferFriendClick for the panel and onPromoCardClick for the card.
            listener.onReferFriendClick()
        } else if (id == findViewById<CardView>(ResourceIds.referFriendCard).id) {
            listener.onPromoCardClick()
        } else if (id == findViewById<Button>(ResourceIds.discountButton).id) {
            listener.onDiscountClick()
        } else if (id == findViewById<ImageView>(ResourceIds.couponInfoIcon).id) {
            listener.onCouponInfoClick()
        } else if (id == findViewById<ImageView>(ResourceIds.bannerInfoIcon).id) {
            listener.onBannerInfoClick()
        } else if(id == findViewById<RelativeLayout>(ResourceIds.feedbackCard).id) {
            // A click on the feedback card itself triggers no action
        } else if(id == findViewById<CardView>(ResourceIds.stampCardView).id) {
            // The stamp card itself opens the details; the new-feature illustration further down
            // calls onStampCardClick instead.
            listener.onStampCardDetailsClick()
        } else if(id == findViewById<Button>(ResourceIds.stampCardCouponButton).id) {
            listener.onCouponButtonClick()
        } else if(id == findViewById<Button>(ResourceIds.stampCardInfoButton).id) {
            listener.onStampCardInfoClick()
        } else if (id == findViewById<AppCompatImageView>(ResourceIds.newFeatureIllustration).id) {
            listener.onStampCardClick()
        }

    }

   /**
    * Builds a fresh SpecialOffersAdapter and reveals the section only for a non-empty list. An
    * empty list leaves the section in whatever state it was, so callers use hideSpecialOffers to
    * remove it.
    */
   fun setSpecialOffers(specialOffers: List<Special>, contextConfig: ContextConfig) {
        if(specialOffers.isNotEmpty()){
           val recyclerView = findViewById<RecyclerView>(ResourceIds.specialOffersList)
           findViewById<LinearLayout>(ResourceIds.specialOffersSection).visibility = View.VISIBLE
           val specialOffer = SpecialOffersAdapter(
               specialOffers,
               context,
               contextConfig,
               this
           )
           findViewById<TextView>(ResourceIds.specialOffersTitle).visibility = View.VISIBLE
           recyclerView.adapter = specialOffer
       }
    }

    fun hideSpecialOffers() {
        findViewById<LinearLayout>(ResourceIds.specialOffersSection).visibility = View.GONE
    }

    /**
     * Replaces the recommendations shimmer (index 2, shimmer_recommendations) with the section.
     * The tag is set only when isHomeNewRecosEnabled is true and is never cleared here, so a false
     * flag leaves any earlier tag in place.
     */
    fun setRecommendationsView(remoteConfig: FeatureFlags) {
        hideShimmer(shimmerIds[2])
        if (remoteConfig.isHomeNewRecosEnabled) {
            findViewById<LinearLayout>(ResourceIds.recommendationsSection).tag = "home_reccos"
        }
        findViewById<LinearLayout>(ResourceIds.recommendationsSection).visibility = View.VISIBLE
    }

    /**
     * Also stops the recommendations shimmer, so the placeholder does not keep animating behind a
     * gone section.
     */
    fun hideRecommendations() {
        hideShimmer(shimmerIds[2])
        findViewById<LinearLayout>(ResourceIds.recommendationsSection).visibility = View.GONE
    }

    /**
     * Reads the flag from a new FeatureFlags on each call, and nothing changes when refer-a-friend
     * is disabled. Otherwise the points go into the helper, the helper's HTML message fills both
     * the collapsed and the details text views, and the card is shown. Requires
     * setupReferFriendCard to have run first.
     */
    fun setReferFriendZooPoints(zooPoints: Int) {
        val remoteConfig = FeatureFlags(context)
        if (remoteConfig.isReferFriendEnabled) {
            referAFriendHelper.setZooPoints(zooPoints)
            val message = referAFriendHelper.buildReferralMessage()
            findViewById<TextView>(ResourceIds.referFriendMessage).text = Html.fromHtml(message)
            findViewById<TextView>(ResourceIds.referFriendDetailsMessage).text = Html.fromHtml(message)
            showReferFriendCard()
        }
    }

    /**
     * The card is always made visible, while the details panel follows shouldShowCard, the same
     * check the scroll listener makes before showing the panel again.
     */
    private fun showReferFriendCard() {
        findViewById<CardView>(ResourceIds.referFriendCard).visibility = View.VISIBLE
        if (referAFriendHelper.shouldShowCard()) {
            showReferFriendDetails()
        } else {
            hideReferFriendDetails()
        }
    }

    /**
     * Hides both the details panel and its card, undoing showReferFriendCard.
     */
    fun hidePromoCard() {
        findViewById<RelativeLayout>(ResourceIds.referFriendDetails).visibility = View.GONE
        findViewById<CardView>(ResourceIds.referFriendCard).visibility = View.GONE
    }

    /**
     * Fills the promotion card from the campaign. A null title leaves the previous text in place
     * rather than blanking it, and the H1 title gets a leading space. discountValue is shown with
     * a percent sign, so 15 becomes "15%".
     */
    fun setPromotionCardDetails(activeCampaign: ActiveCampaign) {
        if (activeCampaign.campaignTitleH1 != null) {
            findViewById<TextView>(ResourceIds.promotionTitle).text = " ${activeCampaign.campaignTitleH1}"
        }
        if (activeCampaign.campaignTitleH2 != null) {
            findViewById<TextView>(ResourceIds.promotionSubtitle).text = activeCampaign.campaignTitleH2
        }

        findViewById<TextView>(ResourceIds.promotionDiscount).text = "${activeCampaign.discountValue}%"
        if (activeCampaign.backgroundCardColor != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
            // null color keeps the layout's current background.
            val color = Color.parseColor(activeCampaign.backgroundCardColor)
            findViewById<LinearLayout>(ResourceIds.promotionCardLayout).setBackgroundColor(color)
        }
        // The landscape background is always requested through Glide, while the logo below loads
        // only when the campaign has one.
        Glide.with(context)
            .load(UrlUtil.ensureHttps(activeCampaign.backgroundImageLandscape))
            .into(findViewById<ImageView>(ResourceIds.promotionBackgroundImage))

        activeCampaign.logo?.let {
            Glide.with(context)
                .load(UrlUtil.ensureHttps(it))
                .into(findViewById<ImageView>(ResourceIds.promotionLogo))
        }
    }

    /**
     * Swaps the banner shimmer (index 0) for the list and installs a new BannerCarouselAdapter
     * with this as listener. It repeats the nested-scrolling switch-off already done in
     * setupRecyclerView, and attaches the pager indicator to the same list once the adapter is in
     * place.
     */
    fun setBannerCarousel(bannerModel: BannerModel) {
        hideShimmer(shimmerIds[0])
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.bannerCarouselList).visibility = View.VISIBLE
        val bannerCarousel = BannerCarouselAdapter(context, bannerModel, this)
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.bannerCarouselList).adapter = bannerCarousel
        ViewCompat.setNestedScrollingEnabled(findViewById<androidx.recyclerview.widget.RecyclerView>(
            ResourceIds.bannerCarouselList), false)
        findViewById<ScrollingPagerIndicator>(ResourceIds.bannerCarouselIndicator).attachToRecyclerView(findViewById<RecyclerView>(ResourceIds.bannerCarouselList))
    }

    fun hideBannerCarousel() {
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.bannerCarouselList).visibility = View.GONE
    }

    fun showReferFriendPlaceholder() {
        findViewById<CardView>(ResourceIds.referFriendPlaceholderCard).visibility = View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.referFriendPlaceholderLayout).visibility = View.VISIBLE
    }

    fun showReferFriendDetails() {
        findViewById<RelativeLayout>(ResourceIds.referFriendDetails).visibility = View.VISIBLE
    }

    fun hideReferFriendDetails() {
        findViewById<RelativeLayout>(ResourceIds.referFriendDetails).visibility = View.GONE
    }

    fun showDeliveryState() {
        findViewById<LinearLayout>(ResourceIds.deliveryStateSection).visibility = View.VISIBLE
    }

    fun hideDeliveryState() {
        findViewById<LinearLayout>(ResourceIds.deliveryStateSection).visibility = View.GONE
    }

    /**
     * Shows the stamp card section and sets its texts. Both counts are force-unwrapped, so the
     * response must carry latestStampCardOverview with stampsPerCard and activeStamps, or this
     * throws NullPointerException. stampsToCollect is the number of stamps left: 10 per card with
     * 8 active gives 2.
     */
    fun setStampCard(stampCard: StampCardOverviewResponse, currency: String) {
        findViewById<LinearLayout>(ResourceIds.stampCardSection).visibility =  View.VISIBLE
        findViewById<CardView>(ResourceIds.stampCardView).setOnClickListener(this)
        val bgResourceFile: String? = context?.resources?.getString(R.string.stamp_card_reward_description)
        val stampCardReminderMsg: String? = context?.resources?.getString(R.string.stamp_card_reminder_msg)
        val description: String
        val stampsCollectedPerCard = stampCard.latestStampCardOverview?.stampsPerCard!!
        val stampsCollectedPerCardPoolInt = stampCard.latestStampCardOverview?.activeStamps!!
        val stampsToCollect = stampsCollectedPerCard - stampsCollectedPerCardPoolInt
        // With 1 to 3 stamps left, the reminder text is used, with {stamp_to_collect} replaced by
        // that count, for example 2. Any other count, including 0 for a full card, uses the reward
        // text. There, {total_stamp} becomes the remaining count and {coupon_value} the coupon
        // value followed directly by the currency string, with no space.
        if (stampsToCollect in 1..3 ) {
            if (stampCardReminderMsg != null) {
                description = stampCardReminderMsg.replace("{stamp_to_collect}", stampsToCollect.toString())
                findViewById<TextView>(ResourceIds.stampCardDescription).text = description
            }
        } else if (bgResourceFile != null) {
            val value: String =  stampCard.latestStampCardOverview?.couponValue.toString().plus(currency)
            description = bgResourceFile.replace("{total_stamp}", stampsToCollect.toString())
            val finalDescription = description.replace("{coupon_value}", value)
            findViewById<TextView>(ResourceIds.stampCardDescription).text = finalDescription
        }
        // The counter shows active stamps over stamps per card, for example "8 / 10".
        val stampCollectionString = "$stampsCollectedPerCardPoolInt / $stampsCollectedPerCard"
        findViewById<TextView>(ResourceIds.stampCountText).text = stampCollectionString
        // The coupon state is only ever added here; a later call with isCouponAvailable false does
        // not hide the coupon layout or restore the background.
        if(stampCard.isCouponAvailable){
            applyStampCardCoupon()
        }
    }

    /**
     * Switches the stamp image background to the large stamp card drawable, reveals the coupon
     * layout and registers its button with onClick, which maps it to onCouponButtonClick.
     */
    private fun applyStampCardCoupon() {
        val bgResourceFile: Int = R.drawable.stamp_card_bg_big
        findViewById<ImageView>(ResourceIds.stampCardImage).background = ContextCompat.getDrawable(
            context,
            bgResourceFile
        )
        val layout: LinearLayout = findViewById(ResourceIds.stampCardCouponLayout)
        layout.visibility = View.VISIBLE
        val stampCardCoupon: Button  = findViewById(ResourceIds.stampCardCouponButton)
        stampCardCoupon.setOnClickListener(this)
    }

    fun hideStampCard() {
        findViewById<LinearLayout>(ResourceIds.stampCardSection).visibility =  View.GONE
    }

    fun scrollBannerToStart() {
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.bannerCarouselList).scrollToPosition(0)
    }

    /**
     * The illustration also acts as a button: configureViews registers it, and onClick maps it to
     * onStampCardClick.
     */
    fun setNewFeatureVisible(visible: Boolean) {
        findViewById<AppCompatImageView>(ResourceIds.newFeatureIllustration).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setNewFeatureIllustration(illustration: Int) {
        findViewById<AppCompatImageView>(ResourceIds.newFeatureIllustration).setImageResource(illustration)
    }

    /**
     * Rebuilds the content container from scratch. removeAllViews runs first, so a repeated run
     * does not stack duplicate sections. HomeContentManager content decides the order when it is
     * non-empty; otherwise the default layout is used.
     */
    private fun populateHomeContent(){
        if (!HomeContentManager.homeContent.isEmpty()){
            val container: LinearLayout = findViewById(ResourceIds.homeContentContainer)
            container.removeAllViews()
            val viewList = HomeViewOrder.getOrderedViewList(container.context, container, HomeContentManager.homeContent)
            // Each view is added in list order, which becomes its on-screen order, and then gets
            // the visibility paired with it.
            viewList.forEach{ (view,visibility) ->
                container.addView(view)
                view.visibility = visibility}
        }
        else{
            val container: LinearLayout = findViewById(ResourceIds.homeContentContainer)
            container.removeAllViews()
            val viewList = HomeViewOrder.prepareDefaultHomeView(container.context, container)
            viewList.forEach{ (view,visibility) ->
                container.addView(view)
                view.visibility = visibility}
        }
        // Runs only after the container is refilled, so its findViewById lookups also search the
        // newly added sections.
        configureViews()

    }

    /**
     * Puts the bonus points row into its hidden starting state until setBonusPoints decides
     * otherwise. It gives each horizontal list its layout manager and routes the clickable views
     * to onClick. The stamp card view and the coupon button are registered later, in setStampCard
     * and applyStampCardCoupon.
     */
    private fun configureViews(){
        findViewById<TextView>(ResourceIds.bonusPointsExpiration).visibility = View.GONE
        findViewById<LinearLayout>(ResourceIds.bonusPointsLayout).visibility = View.GONE

        setupRecyclerView(findViewById(ResourceIds.bannerCarouselList))
        setupRecyclerView(findViewById(ResourceIds.deliveryStateList))
        setupRecyclerView(findViewById(ResourceIds.topBrandsList))
        setupRecyclerView(findViewById(ResourceIds.magazineList))
        setupRecyclerView(findViewById(ResourceIds.twinTeaserList))
        setupRecyclerView(findViewById(ResourceIds.cartItemsList))
        setupRecyclerView(findViewById(ResourceIds.specialOffersList))

        findViewById<LinearLayout>(ResourceIds.shopAllLayout).setOnClickListener(this)
        findViewById<Button>(ResourceIds.bonusPointsButton).setOnClickListener(this)
        findViewById<CardView>(ResourceIds.offersCard).setOnClickListener(this)

        findViewById<Button>(ResourceIds.viewAllOffersButton).setOnClickListener(this)
        findViewById<CardView>(ResourceIds.moreCard).setOnClickListener(this)
        findViewById<Button>(ResourceIds.moreButton).setOnClickListener(this)
        findViewById<Button>(ResourceIds.navButton).setOnClickListener(this)
        findViewById<CardView>(ResourceIds.referFriendCard).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIds.referFriendDetails).setOnClickListener(this)
        findViewById<RelativeLayout >(ResourceIds.feedbackCard).setOnClickListener(this)

        findViewById<Button>(ResourceIds.discountButton).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.bannerInfoIcon).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.couponInfoIcon).setOnClickListener(this)
        findViewById<Button>(ResourceIds.stampCardInfoButton).setOnClickListener(this)
        findViewById<AppCompatImageView>(ResourceIds.newFeatureIllustration).setOnClickListener(this)

        // Html.FROM_HTML_MODE_LEGACY and the two-argument fromHtml exist only from API 24 (N), so
        // older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(ResourceIds.newsletterSubtitle).text =
                Html.fromHtml(this.resources.getString(R.string.home_feed_news_letter_subtitle),
                    Html.FROM_HTML_MODE_LEGACY
                )
        }
        else {
            findViewById<TextView>(ResourceIds.newsletterSubtitle).text = Html.fromHtml(
                    this.resources.getString(R.string.home_feed_news_letter_subtitle
            ))
        }
    }


    /**
     * Gives a list a horizontal, non-reversed LinearLayoutManager, the default item animator and
     * nested scrolling switched off. It also adds an EndSpacingDecoration whose spacing is the
     * recycler_view_item_space dimension truncated to whole pixels. A null list is skipped by the
     * safe calls. Calling this twice on one list adds two decorations; configureViews calls it
     * once per list.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView?) {
        val layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL,
            false)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.addItemDecoration(
            EndSpacingDecoration(resources.getDimension(R.dimen.recycler_view_item_space).toInt())
        )
    }

    fun scrollTopBrandsToStart() {
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.topBrandsList).scrollToPosition(0)
    }

    fun scrollTwinTeaserToStart() {
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.twinTeaserList).scrollToPosition(0)
    }

    fun hideTopBrands() {
        findViewById<LinearLayout>(ResourceIds.topBrandsSection).visibility = View.GONE
    }

    fun hideCartPreview() {
        findViewById<LinearLayout>(ResourceIds.cartItemsSection).visibility = View.GONE
    }

    /**
     * Also stops the magazine shimmer (index 3) before hiding the section.
     */
    fun hideShopMagazine() {
        hideShimmer(shimmerIds[3])
        findViewById<LinearLayout>(ResourceIds.magazineSection).visibility = View.GONE
    }

    /**
     * Shows the banner and copies the three strings as given; only hideDiscountBanner hides it
     * again.
     */
    fun setDiscountBannerResponse(discountModel: DiscountModel) {
        findViewById<RelativeLayout>(ResourceIds.discountBanner).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.discountValue).text = discountModel.discountValue
        findViewById<TextView>(ResourceIds.discountHeadline).text = discountModel.headline
        findViewById<TextView>(ResourceIds.discountDisclaimer).text = discountModel.disclaimer
    }

    fun hideDiscountBanner() {
        findViewById<RelativeLayout>(ResourceIds.discountBanner).visibility = View.GONE
    }

    private fun showFeedbackPlaceholder() {
        findViewById<RelativeLayout>(ResourceIds.feedbackCard).visibility = View.VISIBLE
        findViewById<FrameLayout>(ResourceIds.feedbackCardContainer).visibility = View.VISIBLE
    }

    /**
     * Besides hiding the card and its container, it stores the hide in FeedbackCardPrefs, so later
     * updateFeedbackCard calls keep the card hidden.
     */
    fun dismissFeedbackCard() {
        val cardView = findViewById<RelativeLayout>(ResourceIds.feedbackCard)
        cardView.visibility = View.GONE
        findViewById<FrameLayout>(ResourceIds.feedbackCardContainer).visibility = View.GONE
        FeedbackCardPrefs.hideFeedbackCard(context)
    }

    /**
     * Applies the same discount and title rules as setPromotionCardDetails to the separate
     * special-promotion views, without the color and logo handling.
     */
    fun setSpecialPromotionCardDetails(activeCampaign: ActiveCampaign) {
        findViewById<TextView>(ResourceIds.specialPromotionDiscount).text = "${activeCampaign.discountValue}%"
        activeCampaign.campaignTitleH1?.let {
            val h1 = findViewById<TextView>(ResourceIds.specialPromotionTitle)
            h1.text = " $it"
        }
        activeCampaign.campaignTitleH2?.let {
            val h2 = findViewById<TextView>(ResourceIds.specialPromotionSubtitle)
            h2.text = it
        }

        Glide.with(context)
            .load(UrlUtil.ensureHttps(activeCampaign.backgroundImageLandscape))
            .into(findViewById<ImageView>(ResourceIds.specialPromotionBackgroundImage)) }

    /**
     * A positive balance shows the value, the total and an expiration line. Zero or a negative
     * balance shows an info text chosen by isLoggedIn, and hides the value, the expiration line
     * and the row.
     */
    fun setBonusPoints(
        bonusPoint: Int,
        totalBonus: Int?,
        expirationDate: String?,
        isLoggedIn: Boolean,
        contextConfig: ContextConfig
    ) {
        if (bonusPoint > 0) {
            var expDate: String ? = expirationDate
            // When bonusPoint is positive, a null expirationDate makes the !! throw
            // NullPointerException. A non-empty date is reformatted with DateUtils.formatDateShort
            // in a Locale built from the website language and region; otherwise the raw value is
            // used.
            if (expirationDate?.isNotEmpty()!!) {
                val locale = Locale(
                    contextConfig.website.language,
                    contextConfig.website.region
                )
                expDate =
                    DateUtils.formatDateShort(expirationDate.toString(), locale)
            }
            findViewById<TextView>(ResourceIds.bonusPointsValue).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.bonusPointsValue).text = bonusPoint.toString()
            findViewById<TextView>(ResourceIds.bonusPointsTotal).text = totalBonus.toString()
            findViewById<TextView>(ResourceIds.bonusPointsExpiration).visibility = View.VISIBLE
            findViewById<LinearLayout>(ResourceIds.bonusPointsLayout).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.bonusPointsInfo).visibility = View.GONE
            // The expiration string resource is used as a format pattern, filled with expDate.
            findViewById<TextView>(ResourceIds.bonusPointsExpiration).text = String.format(
                resources.getString(R.string.bonus_points_expiration_text),
                expDate
            )
        } else {
            // The info text replaces the points display, telling logged-in users they have zero
            // points and asking others to log in, by resource choice.
            findViewById<TextView>(ResourceIds.bonusPointsInfo).visibility = View.VISIBLE
            if (isLoggedIn) {
                findViewById<TextView>(ResourceIds.bonusPointsInfo).text = context.resources.getString(R.string.bonus_points_zero_text)
            } else {
                findViewById<TextView>(ResourceIds.bonusPointsInfo).text = context.resources.getString(R.string.bonus_points_login_text)
            }
            findViewById<TextView>(ResourceIds.bonusPointsValue).visibility = View.GONE
            findViewById<TextView>(ResourceIds.bonusPointsExpiration).visibility = View.GONE
            findViewById<LinearLayout>(ResourceIds.bonusPointsLayout).visibility = View.GONE
        }

    }

    /**
     * The frame is looked up as nullable, so an id that is not in the layout is ignored instead of
     * throwing.
     */
    fun showShimmer(shimmerId: Int) {
        val shimmerFrame: ShimmerFrameLayout? = findViewById(shimmerId)
        shimmerFrame?.startShimmer()
        shimmerFrame?.visibility = View.VISIBLE
    }

    fun hideShimmer(shimmerId: Int) {
        val shimmerFrame: ShimmerFrameLayout? = findViewById(shimmerId)
        shimmerFrame?.stopShimmer()
        shimmerFrame?.visibility = View.GONE
    }

    /**
     * Forwards four positions. LinearLayoutManager returns RecyclerView.NO_POSITION (-1) for any
     * of them when no item qualifies, for example for the completely visible positions when every
     * item is partly cut off.
     */
    fun notifyScrollPosition(layoutManager: LinearLayoutManager) {
        listener.onScrollPositionChanged(layoutManager.findFirstVisibleItemPosition(),
            layoutManager.findLastVisibleItemPosition(),
            layoutManager.findFirstCompletelyVisibleItemPosition(),
            layoutManager.findLastCompletelyVisibleItemPosition())
    }

    /**
     * Hides shimmer index 1 and shows the top brands section with a new adapter; moving back to
     * the first brand is left to scrollTopBrandsToStart.
     */
    fun setTopBrandsOptions(options: Model) {
        hideShimmer(shimmerIds[1])
        findViewById<LinearLayout>(ResourceIds.topBrandsSection).visibility = View.VISIBLE
        val adapter = TopBrandAdapter(options, this)
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.topBrandsList).adapter = adapter
        ViewCompat.setNestedScrollingEnabled(findViewById<androidx.recyclerview.widget.RecyclerView>(
            ResourceIds.topBrandsList), false)
    }

    /**
     * Makes the title, subtitle and section visible together and installs a new MagazineAdapter
     * after stopping the magazine shimmer.
     */
    fun setShopMagazine(articles: List<Article>) {
        hideShimmer(shimmerIds[3])
        findViewById<TextView>(ResourceIds.magazineTitle).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.magazineSubtitle).visibility = View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.magazineSection).visibility = View.VISIBLE
        val adapter = MagazineAdapter(context, articles, this)
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.magazineList).adapter = adapter
        ViewCompat.setNestedScrollingEnabled(findViewById<androidx.recyclerview.widget.RecyclerView>(
            ResourceIds.magazineList), false)
    }

    /**
     * Unlike most of the list setters, this hides no shimmer; the section is shown even for an
     * empty cart list.
     */
    fun setCartItems(cartItems: List<ProductDetailModel>) {
        findViewById<LinearLayout>(ResourceIds.cartItemsSection).visibility = View.VISIBLE
        val adapter: RecyclerView.Adapter<CartItemAdapter.CartViewHolder> = CartItemAdapter(
            cartItems,
            this
        )
        findViewById<RecyclerView>(ResourceIds.cartItemsList).adapter = adapter
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(ResourceIds.cartItemsList), false)
        adapter.notifyDataSetChanged()
    }

    /**
     * A null model hides the twin teaser section. A non-null model installs the adapter but does
     * not set the section visible, so the section keeps its current visibility. The shimmer at
     * index 4 is stopped in both cases.
     */
    fun setTwinTeaserResponse(twinTeaserResponse: TwinTeaserModel?) {
        hideShimmer(shimmerIds[4])
        if (twinTeaserResponse != null) {
            val adapter = TwinTeaserAdapter(context, twinTeaserResponse, this)
            val recyclerView: RecyclerView = findViewById(ResourceIds.twinTeaserList)
            recyclerView.adapter = adapter
        } else {
            val teaser: LinearLayout = findViewById(ResourceIds.twinTeaserSection)
            teaser.visibility = View.GONE
        }
    }

    /**
     * Stops shimmer index 5 and makes the section visible for any list, including an empty one,
     * which is what isDeliveryStateVisible then reports.
     */
    fun setDeliveryState(deliveryState: List<Parcel>, contextConfig: ContextConfig) {
        hideShimmer(shimmerIds[5])
        findViewById<LinearLayout>(ResourceIds.deliveryStateSection).visibility = View.VISIBLE
        val adapter = DeliveryStateAdapter(
                deliveryState,
                contextConfig,
                this)
        findViewById<androidx.recyclerview.widget.RecyclerView>(ResourceIds.deliveryStateList).adapter = adapter
        ViewCompat.setNestedScrollingEnabled(findViewById<androidx.recyclerview.widget.RecyclerView>(
            ResourceIds.deliveryStateList), false)
    }

    fun setRrpText() {
        val rrpText = resources.getString(R.string.pdp_rrp_text)
        findViewById<TextView>(ResourceIds.rrpText).text = TextHighlighter.withAsterisks(rrpText, "* ")
    }

    companion object {
        /**
         * The order is part of the contract, because methods hide shimmers by index: 0 banner
         * carousel, 1 top brands, 2 recommendations, 3 magazine, 4 twin teaser, 5 delivery state.
         * Inserting or reordering entries changes which placeholder each method stops.
         */
        val shimmerIds: Array<Int> = arrayOf(
            R.id.shimmer_rv_banner_carousel,
            R.id.shimmer_top_brands,
            R.id.shimmer_recommendations,
            R.id.shimmer_magazine,
            R.id.shimmer_twin_teaser,
            R.id.shimmer_rv_delivery_state,
            R.id.shimmer_special_offers_home
        )
    }

}
