/*
 * Fetches the CMS home-feed entry for one shop and publishes its list of components through the
 * shared static `homeContent`. `loadHomeContent` is the entry point. If the feature flag is off,
 * it notifies the listener at once. If the flag is on, `downloadHomeFeed` looks up the shop's
 * entry id in the companion map, loads and transforms the entry off the main thread, and replaces
 * `homeContent`. The listener fires after success and after failure. Callers should read
 * `homeContent` only after `onContentDownloadCompleted`, because the list is reassigned rather
 * than mutated, so a reference taken earlier keeps pointing at the old list.
 */
package de.belvevel.lib.presentation.contentful.home

import io.reactivex.android.schedulers.AndroidSchedulers
import com.contentful.java.cda.TransformQuery
import app.core.FeatureFlags
import de.belvevel.lib.presentation.contentful.ClientProvider
import de.belvevel.lib.presentation.contentful.home.content.ContentfulAdBanner
import de.belvevel.lib.presentation.contentful.home.content.ContentfulBonusPoints
import de.belvevel.lib.presentation.contentful.home.content.ContentfulBrands
import de.belvevel.lib.presentation.contentful.home.content.ContentfulCampaign
import de.belvevel.lib.presentation.contentful.home.content.ContentfulCartPreview
import de.belvevel.lib.presentation.contentful.home.content.ContentfulDeliveryState
import de.belvevel.lib.presentation.contentful.home.content.ContentfulLoginReorder
import de.belvevel.lib.presentation.contentful.home.content.ContentfulMagazine
import de.belvevel.lib.presentation.contentful.home.content.ContentfulRecommendations
import de.belvevel.lib.presentation.contentful.home.content.ContentfulReferAFriend
import de.belvevel.lib.presentation.contentful.home.content.ContentfulSearchBar
import de.belvevel.lib.presentation.contentful.home.content.ContentfulSpecialDiscount
import de.belvevel.lib.presentation.contentful.home.content.ContentfulSpecialOffers
import de.belvevel.lib.presentation.contentful.home.content.ContentfulStampCard
import de.belvevel.lib.presentation.contentful.home.content.ContentfulTwinTeaser
import io.reactivex.subscribers.DisposableSubscriber
import io.reactivex.schedulers.Schedulers

/**
 * Home feed content downloader manager
 *
 * @param siteId id of the shop
 * @param remoteConfig remote configuration
 * @param listener content download status listener
 */
class HomeContentManager(
    val siteId: Int,
    val remoteConfig: FeatureFlags,
    val listener: HomeContentListener
) {
    /**
     * State here is shared by every instance of the manager. A download started for any shop
     * overwrites the same `homeContent`, so the last download to deliver wins.
     */
    companion object {
        /**
         * Content list downloaded from Contentful, globally accessible.
         */
        @JvmStatic
        var homeContent = ArrayList<Any>()

        // Contentful entry id of the home feed for each shop id
        @JvmStatic
        private val homeFeedEntryIdMap = HashMap<Int, String>()

        /**
         * Runs when the companion is first initialized, so the map is filled before
         * `getContentEntryId` or `downloadHomeFeed` can read it.
         */
        init {
            prepareShopAndContentIdMapping()
        }

        /**
         * Map keys -> shop site id,
         * Map values -> Contentful page entry id
         */
        private fun prepareShopAndContentIdMapping() {
            // Keys are shop site ids and are not contiguous, for example 5, 6, 9 and 10 are
            // absent. For such ids, `getContentEntryId` and the lookup in `downloadHomeFeed` get
            // null.
            homeFeedEntryIdMap[1] = "3YAhE9QmA23owElVR2dowX"
            homeFeedEntryIdMap[2] = "5t9lPL9CZEVd3vs1C5y66u"
            homeFeedEntryIdMap[3] = "5tQiSbkp1oP9ZeGe9B6D93"
            homeFeedEntryIdMap[4] = "sWhmhjYohZdx1QqISVHXV"
            homeFeedEntryIdMap[7] = "1gN4vX0qZYiQYHjtRKih5X"
            homeFeedEntryIdMap[8] = "39tLEEClMQRAUWKzqeiaiz"
            homeFeedEntryIdMap[11] = "2z2CVbbfqUvZ3sFeA5s2Xw"
            homeFeedEntryIdMap[12] = "4wMI1SqgszgnrabEZQO2EQ"
            homeFeedEntryIdMap[14] = "H16GtKUi6WkKAFIRYwMlU"
            homeFeedEntryIdMap[15] = "4Vv1CHuEQ2Bo8SZrh9j42k"
            homeFeedEntryIdMap[16] = "63mtutLaha2mxj9AHeUPRW"
            homeFeedEntryIdMap[18] = "73l9jOQed2g6HJAIyzqlpB"
            homeFeedEntryIdMap[19] = "5Qau9qsUGSNzl18uMX6rde"
            homeFeedEntryIdMap[20] = "4VDdhP3OaHeihoxs1Q8QdW"
            homeFeedEntryIdMap[21] = "4jA16I4SAYAIFrS6tWkH4x"
            homeFeedEntryIdMap[22] = "7nE5POQwfiGxDNt6bWNsCd"
            homeFeedEntryIdMap[23] = "3ZRmrQMXiGlOhvkoSyDZMB"
            homeFeedEntryIdMap[24] = "2w8khPEx6AoCjDIFR5yKcM"
            homeFeedEntryIdMap[25] = "2GykMaqHdwK4kBccKIAHX"
            homeFeedEntryIdMap[26] = "57vGXMqUsWJtvCnS2Iz13z"
            homeFeedEntryIdMap[28] = "3FObiSFuQ6e3whQmXHmVB"
            homeFeedEntryIdMap[29] = "3vZHgQ6Oj8dedbpYctow9U"
            homeFeedEntryIdMap[30] = "1iUrqxZK0huGa8J0gMtmWB"
            homeFeedEntryIdMap[31] = "4PXYK2io5OvTOPZlVYnrKq"
            homeFeedEntryIdMap[32] = "5CWlhZ3yNGwvR9fHaR1rJ9"
            homeFeedEntryIdMap[33] = "79HTW26jnWxos3JV4fvhEK"
            homeFeedEntryIdMap[101] = "40xjFKKvX8D42D2sZ46ysU"
            homeFeedEntryIdMap[103] = "1e6U8TwqByxSvOZD0FJZjd"
            homeFeedEntryIdMap[104] = "12rLj85qehZ34Wp321TgqY"
            homeFeedEntryIdMap[107] = "702Dub8UWEcJ9mNy8GrQRs"
            homeFeedEntryIdMap[108] = "3X9J7Qf7OmDNbUcF7vdIU9"
            homeFeedEntryIdMap[112] = "7abNshL1AKJN2ZghvE7QMb"
            homeFeedEntryIdMap[114] = "tyeBnnH5qSLSg9KdNguYX"
            homeFeedEntryIdMap[115] = "4smbLq3zgJpVjqrrmQX3kD"
            homeFeedEntryIdMap[116] = "6FAkJEBrIeWJ3grlDlyle8"
            homeFeedEntryIdMap[118] = "2W3XvQDGRXKLfFiJqOhlpp"
            homeFeedEntryIdMap[121] = "51jaAubJ8wl46ZVNYJVy3s"
            homeFeedEntryIdMap[125] = "3a1qH2Uhyfj8yxhfJFgnPx"
            homeFeedEntryIdMap[126] = "37hzqV586oWA9wIyifi6ZW"

        }

        /**
         * Get content entry id.
         *
         * @param siteId id of the shop
         * @return Contentful entry id of the home feed, or null if none is mapped
         */
        @JvmStatic
        fun getContentEntryId(siteId: Int) = homeFeedEntryIdMap[siteId]

        /**
         * The class describing the Contentful model for a Contentful entry.  Note that in this case
         * you have the `additionalModelHints` to refer to the additional model classes that
         * should be explored for more data.
         */
        @TransformQuery.ContentfulEntryModel(
            "homeFeed",
            additionalModelHints = [
                ContentfulAdBanner::class,
                ContentfulSpecialDiscount::class,
                ContentfulBonusPoints::class,
                ContentfulBrands::class,
                ContentfulCampaign::class,
                ContentfulCartPreview::class,
                ContentfulLoginReorder::class,
                ContentfulMagazine::class,
                ContentfulRecommendations::class,
                ContentfulReferAFriend::class,
                ContentfulSearchBar::class,
                ContentfulSpecialOffers::class,
                ContentfulStampCard::class,
                ContentfulTwinTeaser::class,
                ContentfulDeliveryState::class
            ]
        )
        /**
         * Target type of the transform query. Each annotated field takes its value from the entry
         * field of the same name, and stays null when the entry lacks that field.
         */
        class HomeFeed {
            @TransformQuery.ContentfulField
            var entryTitle: String? = null

            /**
             * Holds linked entries of mixed types, so the element type is `Any`.
             * `HomeViewOrder.getOrderedViewList` later keeps only elements that are
             * `ContentfulBase` and uses their `contentTypeId` to choose views.
             */
            @TransformQuery.ContentfulField
            var components: ArrayList<Any>? = null
        }
    }

    /**
     * Listener to communicate between HomeFragment and HomeContentManager. This listener responding when the
     * content is downloaded.
     */
    interface HomeContentListener {
        /**
         * Notifying completion of the content download
         */
        fun onContentDownloadCompleted()
    }

    /**
     * Trigger downloading content from Contentful
     *
     */
    private fun downloadHomeFeed() {
        // `include(1)` resolves linked entries one level deep, so components arrive as objects of
        // the hint classes rather than bare links. `subscribeOn(io)` runs the request on a
        // background thread, and `observeOn(mainThread)` delivers every callback on the main
        // thread, so the listener may touch views.
        ClientProvider.getClient().observeAndTransform<HomeFeed>(HomeFeed::class.java)
            .include(1)
            .one(homeFeedEntryIdMap[siteId])
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSubscriber<HomeFeed>() {
                // A null `homeFeed` leaves `homeContent` untouched. A non-null one always replaces
                // it, with the components or with an empty list.
                override fun onNext(
                    homeFeed: HomeFeed?
                ) {
                    if (homeFeed != null) {
                        if (homeFeed.components != null) {
                            // Publishes the feed's own list instance, not a copy, so later changes
                            // to `homeFeed.components` are visible to readers.
                            homeContent = homeFeed.components!!
                        } else {
                            homeContent = ArrayList()
                        }
                    }
                }

                // Called once the stream ends after delivering the entry. This is the normal
                // completion signal.
                override fun onComplete() {
                    listener.onContentDownloadCompleted()
                }

                // Any failure, network or transform, clears the content and still notifies the
                // listener, so the caller proceeds the same way as on success. Example: with
                // `homeContent` empty, `getOrderedViewList` adds nothing in its first loop and
                // then appends all fifteen views from `prepareHomeView` as GONE.
                override fun onError(t: Throwable) {
                    homeContent = ArrayList()
                    listener.onContentDownloadCompleted()
                }
            })

    }

    /**
    Downloading home feed content from Contentful and make it globally accessible.
     */
    fun loadHomeContent() {
        // When the flag is off, the listener is called synchronously inside this call, and
        // `homeContent` keeps its previous value: an empty list if no download has ever replaced
        // it.
        if (remoteConfig.isContentfulHomeFeedEnabled()) {
            downloadHomeFeed()
        } else {
            listener.onContentDownloadCompleted()
        }
    }
}
