/*
 * Loads refer-a-friend data for the current country into a ReferFriendView and handles that view's
 * invite and details taps. Construction registers the presenter as the view's listener and fires
 * four asynchronous Retrofit calls, each with its own callback that updates the view when a
 * successful body arrives. The two reward values are held until both have arrived, and the
 * invitation link is kept for sharing. Failed calls change nothing.
 */
package app.referfriend

import android.app.Activity
import app.core.AnalyticsTracker
import app.core.CountryStore
import app.core.HttpClientFactory
import app.core.IntentFactory
import app.media.UrlUtil
import api.ReferFriendClient
import auth.session.SessionManager
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.referfriend.ReferFriendInvitationResponse
import de.belvevel.lib.api.model.referfriend.ReferFriendResponse
import de.belvevel.lib.api.model.referfriend.ReferFriendRewardResponse
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.home.referfriend.ReferFriendView
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import retrofit2.Response

class ReferFriendPresenter(
    private val activity: Activity,
    val view: ReferFriendView,
    private val contextConfig: ContextConfig,
    val countryUtil: CountryStore,
    sessionController: SessionManager
) : ReferFriendView.ActionListener {

    /**
     * Both reward values stay null until their own successful response arrives. showRewardDetail
     * needs both, so whichever response arrives second triggers it.
     */
    private var firstValue: String? = null
    private var secondValue: String? = null
    /**
     * Null until the invitation response succeeds; until then onInviteClicked only tracks and
     * starts no share.
     */
    private var invitationLink: String? = null

    val trackingParams: Map<String, String>
        get() {
            val trackingParams: MutableMap<String, String> = HashMap()
            trackingParams["app.pagename"] = "app.refer_a_friend"
            return trackingParams
        }


    /**
     * All four requests go out at once with no ordering between them, so responses may come back
     * in any order, which the callbacks handle.
     */
    private fun loadReferralData() {
        val client = HttpClientFactory.createClient(activity)
        // When the config has no referAFriendApi URL, nothing is requested and the view keeps
        // whatever it showed before.
        contextConfig.services.referAFriendApi?.let { baseUrl ->
            with(ReferFriendClient(baseUrl, client)) {
                getReferrerReward(countryUtil.currentCountry.code).enqueue(
                    firstValueCallback
                )
                getReferentReward(countryUtil.currentCountry.code).enqueue(
                    secondValueCallback
                )
                getInvitationLink(countryUtil.currentCountry.code).enqueue(
                    invitationCallback
                )
                // Unlike the other three, the rewards overview is fetched without a country code.
                getRewardsOverview().enqueue(rewardCallback)
            }
        }
    }

    /**
     * Fills firstValue. Example: if secondValue "5" is already stored and this response gives 10,
     * the view gets showRewardDetail("10", "5").
     */
    private val firstValueCallback: ApiCallback<ReferFriendResponse> =
        object : ApiCallback<ReferFriendResponse> {
            override fun onResponse(
                call: ApiCall<ReferFriendResponse>,
                response: Response<ReferFriendResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val referFriendResponse = response.body()
                    referFriendResponse?.let { referFriend ->
                        firstValue = referFriend.value.toString()
                        if (firstValue != null && secondValue != null) {
                            view.showRewardDetail(
                                firstValue!!,
                                secondValue!!
                            )
                        }
                    }
                }
            }

            override fun onFailure(call: ApiCall<ReferFriendResponse>, t: Throwable) {

            }
        }


    /**
     * Mirrors firstValueCallback for secondValue; the same both-present check shows the detail as
     * soon as both slots are filled, in either arrival order.
     */
    private val secondValueCallback: ApiCallback<ReferFriendResponse> =
        object : ApiCallback<ReferFriendResponse> {
            override fun onResponse(
                call: ApiCall<ReferFriendResponse>,
                response: Response<ReferFriendResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val referFriendResponse = response.body()
                    referFriendResponse?.let { referFriend ->
                        secondValue = referFriend.value.toString()
                        if (firstValue != null && secondValue != null) {
                            view.showRewardDetail(
                                firstValue!!,
                                secondValue!!
                            )
                        }
                    }
                }
            }

            override fun onFailure(call: ApiCall<ReferFriendResponse>, t: Throwable) {

            }
        }

    private val invitationCallback: ApiCallback<ReferFriendInvitationResponse> =
        object : ApiCallback<ReferFriendInvitationResponse> {
            override fun onResponse(
                call: ApiCall<ReferFriendInvitationResponse>,
                response: Response<ReferFriendInvitationResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val referFriendResponse = response.body()

                    // The link is stored for later sharing and also shown in the view right away.
                    referFriendResponse?.let { referFriend ->
                        invitationLink = referFriend.link
                        view.setReferFriendLink(referFriend.link)
                    }
                }
            }

            override fun onFailure(
                call: ApiCall<ReferFriendInvitationResponse>,
                t: Throwable
            ) {

            }
        }

    /**
     * Passes the whole rewards body to the view without storing it.
     */
    private val rewardCallback: ApiCallback<ReferFriendRewardResponse> =
        object : ApiCallback<ReferFriendRewardResponse> {
            override fun onResponse(
                call: ApiCall<ReferFriendRewardResponse>,
                response: Response<ReferFriendRewardResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let { referFriendRewardResponse ->
                        view.showRewardStats(referFriendRewardResponse)
                    }
                }
            }

            override fun onFailure(
                call: ApiCall<ReferFriendRewardResponse>,
                t: Throwable
            ) {
            }
        }

    /**
     * This init sits after the callback properties, and Kotlin runs initializers in textual order,
     * so the callbacks already exist when loadReferralData enqueues them. Placed above them,
     * enqueue would receive null callbacks.
     */
    init {
        view.listener = this
        loadReferralData()
    }

    override fun onInviteClicked() {
        // The share action is tracked even when no link has arrived yet.
        MobileCore.trackAction("app.refer_a_friend.click: share", trackingParams)
        // Builds a share intent from the sharing message resource and the stored link, then starts
        // it from the activity.
        invitationLink?.let { link ->
            val shareIntent = IntentFactory.createShareIntent(
                activity,
                R.string.refer_a_friend_sharing_message,
                link
            )
            activity.startActivity(shareIntent)
        }
    }

    override fun onDetailsClicked() {
            // Opens the bonus-points path from the context config as a web screen, then records
            // the click with both trackers. The MobileCore action carries an empty map rather than
            // trackingParams.
            BaseWebActivity.launch(
                activity,
                UrlUtil.toAbsoluteUrl(contextConfig.website.paths.bonusPoints)
            )
        MobileCore.trackAction("app.refer_a_friend.click: bonus_point", HashMap<String, String>())
        AnalyticsTracker.logEvent("app_refer_a_friend_bonus_points_click", null)

    }
}
