package de.belvevel.lib.presentation.contentful.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.FeatureFlags2
import de.bitiba.R
import de.belvevel.lib.presentation.contentful.ContentfulBase

/**
 * Tracking positions of modules on dynamic home screen. Order of views follows the order of the
 * collection received from the CMS: modules received from the CMS come first, in the order they were
 * received, followed by all remaining views, which are hidden.
 */
object HomeViewOrder {

    /**
     * Get the list of inflated views in order, with their default visibility.
     *
     * @param context context used to inflate the views
     * @param root parent view group of the inflated views
     * @return inflated views mapped to their visibility
     */
    fun prepareDefaultHomeView(context: Context, root: ViewGroup): LinkedHashMap<View, Int> {
        // LinkedHashMap keeps insertion order, and that order is the on-screen order of the views.
        val dynamicUiElements = LinkedHashMap<View, Int>()
        val inflaterService = LayoutInflater.from(context)
        // The two variants are checked independently. With neither enabled the map is empty. With
        // both enabled every layout is added twice, because each inflate returns a new view and so
        // a new key.
        if (FeatureFlags2.isLayoutVariantOneEnabled()) {
            // Login button
            dynamicUiElements[inflaterService.inflate(R.layout.home_login_button_layout, root, false)] = View.VISIBLE
            // Delivery status
            dynamicUiElements[inflaterService.inflate(R.layout.home_state_delivery_layout, root, false)] = View.GONE
            // Cart Overview
            dynamicUiElements[inflaterService.inflate(R.layout.home_cart_overview_layout, root, false)] = View.VISIBLE
            // Campaigns
            dynamicUiElements[inflaterService.inflate(R.layout.home_campaign_layout, root, false)] = View.VISIBLE
            //Ad Banner
            dynamicUiElements[inflaterService.inflate(R.layout.home_banner_carousel_layout, root, false)] = View.VISIBLE
            //Special Discount
            dynamicUiElements[inflaterService.inflate(R.layout.home_discount_banner_layout, root, false)] = View.VISIBLE
            //Brands
            dynamicUiElements[inflaterService.inflate(R.layout.home_topbrand_layout, root, false)] = View.VISIBLE
            //Stamp
            dynamicUiElements[inflaterService.inflate(R.layout.home_stampcard_layout, root, false)] = View.VISIBLE
            //Twin teaser
            dynamicUiElements[inflaterService.inflate(R.layout.home_twin_teaser_layout, root, false)] = View.VISIBLE
            // Special offers
            dynamicUiElements[inflaterService.inflate(R.layout.home_special_offer_layout, root, false)] = View.GONE
            //Bonus point
            dynamicUiElements[inflaterService.inflate(R.layout.home_bonus_point_layout, root, false)] = View.GONE
            //Recommendations
            dynamicUiElements[inflaterService.inflate(R.layout.home_recommendation_layout, root, false)] = View.VISIBLE
            //Newsletter
            dynamicUiElements[inflaterService.inflate(R.layout.home_news_letter_layout, root, false)] = View.VISIBLE
            // Magazine
            dynamicUiElements[inflaterService.inflate(R.layout.home_magazine_layout, root, false)] = View.GONE
            //Refer a friend
            dynamicUiElements[inflaterService.inflate(R.layout.home_refer_friend_layout, root, false)] = View.GONE
        }
        // This variant shows the same views in the same order as variant one, but flips
        // visibility: stamp card and twin teaser are hidden, while special offers, bonus points,
        // magazine and refer-a-friend are visible.
        if (FeatureFlags2.isLayoutVariantTwoEnabled()) {
            // Login button
            dynamicUiElements[inflaterService.inflate(R.layout.home_login_button_layout, root, false)] = View.VISIBLE
            // Delivery status
            dynamicUiElements[inflaterService.inflate(R.layout.home_state_delivery_layout, root, false)] = View.GONE
            // Cart Overview
            dynamicUiElements[inflaterService.inflate(R.layout.home_cart_overview_layout, root, false)] = View.VISIBLE
            // Campaigns
            dynamicUiElements[inflaterService.inflate(R.layout.home_campaign_layout, root, false)] = View.VISIBLE
            //Ad Banner
            dynamicUiElements[inflaterService.inflate(R.layout.home_banner_carousel_layout, root, false)] = View.VISIBLE
            //Special Discount
            dynamicUiElements[inflaterService.inflate(R.layout.home_discount_banner_layout, root, false)] = View.VISIBLE
            //Brands
            dynamicUiElements[inflaterService.inflate(R.layout.home_topbrand_layout, root, false)] = View.VISIBLE
            //Stamp
            dynamicUiElements[inflaterService.inflate(R.layout.home_stampcard_layout, root, false)] = View.GONE
            //Twin teaser
            dynamicUiElements[inflaterService.inflate(R.layout.home_twin_teaser_layout, root, false)] = View.GONE
            // Special offers
            dynamicUiElements[inflaterService.inflate(R.layout.home_special_offer_layout, root, false)] = View.VISIBLE
            //Bonus point
            dynamicUiElements[inflaterService.inflate(R.layout.home_bonus_point_layout, root, false)] = View.VISIBLE
            //Recommendations
            dynamicUiElements[inflaterService.inflate(R.layout.home_recommendation_layout, root, false)] = View.VISIBLE
            //Newsletter
            dynamicUiElements[inflaterService.inflate(R.layout.home_news_letter_layout, root, false)] = View.VISIBLE
            // Magazine
            dynamicUiElements[inflaterService.inflate(R.layout.home_magazine_layout, root, false)] = View.VISIBLE
            //Refer a friend
            dynamicUiElements[inflaterService.inflate(R.layout.home_refer_friend_layout, root, false)] = View.VISIBLE
        }
        // Views are inflated with attachToRoot false, so the caller must add them to root itself.
        return dynamicUiElements
    }

    /**
     * Prepare an ordered list of dynamic views based on server response.
     *
     * @param context context used to inflate the views
     * @param root parent view group of the inflated views
     * @param contentFulList downloaded content list; its order decides the order of the views
     * @return views in order, mapped to their visibility
     */
    fun getOrderedViewList(
        context: Context,
        root: ViewGroup,
        contentFulList: ArrayList<Any>
    ): LinkedHashMap<View, Int> {
        // Insertion order here is the display order: content modules first, then the hidden
        // remainder.
        val orderedViewList = LinkedHashMap<View, Int>()
        // Contains all views defined in the application keyed by Contentful content type id
        val availableDynamicViewList = prepareHomeView(context, root)
        /*
           Views of modules present in the downloaded content are visible, in the order of the content.
           All remaining defined views are appended afterwards and hidden.
         */
        for (module in contentFulList) {
            // Items that are not ContentfulBase are skipped, and so are content type ids with no
            // view defined below; neither causes an error.
            if (module is ContentfulBase) {
                // Check if list of all views contains the downloaded response
                if (availableDynamicViewList.containsKey(module.contentTypeId)) {
                    // Assigning a key that is already present keeps its first position. For the
                    // content types campaign, brands, campaign, the result is campaign then
                    // brands, each shown once.
                    orderedViewList[
                        availableDynamicViewList[module.contentTypeId]?: continue] = View.VISIBLE
                }
            }
        }
        // Loop through all defined views in general
        for (view in availableDynamicViewList) {
            // Views already placed from the content are skipped, so none is hidden again or moved.
            // With 3 known modules in the content, the result is those 3 visible, then the other
            // 12 hidden in prepareHomeView order.
            if (!orderedViewList.containsKey(view.value)) {
                orderedViewList[view.value] = View.GONE
            }
        }

        // With an empty content list, all 15 views come back hidden, in prepareHomeView order.
        return orderedViewList
    }

    /**
     * Get a list of views to be inflated from the layout XML files.
     *
     * @param context context used to inflate the views
     * @param root parent view group of the inflated views
     * @return views keyed by Contentful content type id, in order.
     */
    fun prepareHomeView(context: Context, root: ViewGroup): LinkedHashMap<String, View> {
        // Keys must equal the values returned by getContentTypeId, or the matching module is
        // silently dropped in getOrderedViewList. Every call inflates new views, so views from
        // separate calls are never the same instances.
        val dynamicUiElements = LinkedHashMap<String, View>()
        val inflaterService = LayoutInflater.from(context)
        // Login button
        dynamicUiElements["loginAndReorder"] = inflaterService.inflate(
            R.layout.home_login_button_layout,
            root,
            false
        )
        // Delivery status
        dynamicUiElements["deliveryStatus"] = inflaterService.inflate(
            R.layout.home_state_delivery_layout,
            root,
            false
        )
        // Cart Overview
        dynamicUiElements["cartPreview"] = inflaterService
            .inflate(R.layout.home_cart_overview_layout, root, false)
        // Campaigns
        dynamicUiElements["campaign"] = inflaterService
            .inflate(R.layout.home_campaign_layout, root, false)
        // Ad Banner
        dynamicUiElements["adBanner"] = inflaterService.inflate(
            R.layout.home_banner_carousel_layout,
            root,
            false
        )
        // Special Discount
        dynamicUiElements["specialDiscount"] = inflaterService.inflate(
            R.layout.home_discount_banner_layout,
            root, false
        )
        //Brands
        dynamicUiElements["brands"] = inflaterService
            .inflate(R.layout.home_topbrand_layout, root, false)
        //Stamp
        dynamicUiElements["stampCard"] = inflaterService.inflate(
            R.layout.home_stampcard_layout,
            root, false
        )
        //Twin teaser
        dynamicUiElements["twinTeaser"] = inflaterService.inflate(
            R.layout.home_twin_teaser_layout,
            root, false
        )
        // Special offers
        dynamicUiElements["specialOffers"] = inflaterService.inflate(
            R.layout.home_special_offer_layout,
            root, false
        )
        // Bonus point
        dynamicUiElements["bonusPoints"] = inflaterService.inflate(
            R.layout.home_bonus_point_layout,
            root, false
        )
        // Recommendations
        dynamicUiElements["recommendations"] = inflaterService.inflate(
            R.layout.home_recommendation_layout,
            root, false
        )
        // Newsletter
        dynamicUiElements["newsletter"] = inflaterService.inflate(
            R.layout.home_news_letter_layout, root, false
        )
        // Magazine
        dynamicUiElements["magazine"] = inflaterService.inflate(
            R.layout.home_magazine_layout, root, false
        )
        // Refer a friend
        dynamicUiElements["referAFriend"] = inflaterService.inflate(
            R.layout.home_refer_friend_layout, root, false
        )
        // Always returns 15 views, none attached to root, in the fallback order used for hidden
        // views.
        return dynamicUiElements
    }
}
