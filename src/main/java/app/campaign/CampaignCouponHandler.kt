/*
 * Shows one campaign in a CampaignManagerView and handles what the user does with it. Building the
 * handler does all the setup: it becomes the view's listener, hands the campaign to the view and
 * sends a tracking call to the coupon provider service. A coupon click is tracked through
 * MobileCore and then requests the coupon URL with an OkHttp client that shares cookies. The
 * result of that request comes back on an OkHttp thread and is moved to the UI thread, where a
 * toast is shown and, on success, the view's coupon state is updated. Close and link clicks are
 * tracked, then the activity is finished or another screen is started.
 */
package app.campaign

import android.app.Activity
import android.widget.Toast
import api.CampaignTrackingClient
import com.adobe.marketing.mobile.MobileCore
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import app.core.CountryStore
import app.core.HttpClientFactory
import app.core.IntentFactory
import de.bitiba.R
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.campaign.CampaignManagerView
import de.belvevel.lib.ui.DeepLinkingActivity
import java.io.IOException
import java.util.HashMap
import java.util.UUID
import app.media.UrlUtil
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * The constructor has side effects, so every new instance registers itself on the view and sends
 * its own tracking call; campaignId is used for updateCouponState, while the tracking call uses
 * campaign.campaignId.
 */
class CampaignCouponHandler(
    val activity: Activity,
    private val contextConfig: ContextConfig,
    val countryUtil: CountryStore,
    val campaignView: CampaignManagerView, val campaignId: String,
    private val campaign: ActiveCampaign
) : CampaignManagerView.Listener {

    val logTag = CampaignCouponHandler::class.java.getName()

    // create session id
    private val sessionId = UUID.randomUUID().toString();

    // the tracking result is not acted upon
    private val callback = object : ApiCallback<String?> {

        override fun onFailure(call: ApiCall<String?>, t: Throwable) {
            t.localizedMessage?.let {
                logTag
            }
        }

        override fun onResponse(call: ApiCall<String?>, response: retrofit2.Response<String?>) {
            if (response.isSuccessful) {
                logTag
            }
        }
    }

    /**
     * The view keeps this handler as its listener, so the caller does not have to hold a reference
     * for the clicks to reach it.
     */
    init {
        campaignView.listener = this
        campaignView.setCampaignData(campaign)
        fetchCouponProvider(campaign.campaignId)
    }

    private fun fetchCouponProvider(campaignId: String) {
        // If the config has no couponProviderService path, no tracking request is sent.
        contextConfig.services.couponProviderService?.let { path ->
            val siteId = countryUtil.getCurrentCountry().id
            val client = HttpClientFactory.createClient(this@CampaignCouponHandler.activity)

            CampaignTrackingClient(path, siteId, client, false)
                .trackCampaign(sessionId, campaignId)
                .enqueue(callback)
        }
    }

    /**
     * Returns a new map on every call, so the track methods can add their own keys without the
     * keys leaking into each other's events.
     */
    private fun trackingParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map.put("app.pagename", "app.campaign")
        return map
    }

    // this method is run on a different thread
    private fun scheduleResultToast(success: Boolean) {
        // Toasts and view updates must run on the main thread, and the OkHttp callbacks below do
        // not run there.
        activity.runOnUiThread {
            showResultToast(success)
        }
    }

    /**
     * On success it shows the success toast and marks the coupon for campaignId as used in the
     * view; on failure it shows only the failure toast.
     */
    private fun showResultToast(success: Boolean) {
        if (success) {
            Toast.makeText(activity, activity.getString(R.string.campaign_activate_discount_successful), Toast.LENGTH_LONG).show()
            campaignView.updateCouponState(campaignId)
        } else {
            Toast.makeText(activity, activity.getString(R.string.campaign_activate_discount_failed), Toast.LENGTH_LONG).show()
        }
    }

    private fun trackCloseClick() {
        MobileCore.trackAction("app.campaign.close_click", trackingParams())
    }

    private fun trackCopyClick(couponCode: String) {
        val map = trackingParams();
        map.put("app.campaign.coupon_code", couponCode)
        MobileCore.trackAction("app.campaign.copy", map)
    }

    private fun trackExploreClick(targetUrl: String?) {
        val map = trackingParams();
        // The target_url key is added only for a non-null URL, and an empty string is still added
        // as it is.
        targetUrl?.let {
            map.put("app.campaign.target_url", it)
        }
        MobileCore.trackAction("app.campaign.explore", map)
    }

    override fun onCloseClicked() {
        trackCloseClick()
        activity.finish()
    }

    /**
     * The click is tracked before the request is sent, so a copy event is recorded even when
     * activation fails.
     */
    override fun onCouponClicked(couponCode: String) {
        trackCopyClick(couponCode)

        val url = UrlUtil.getCouponUrl(couponCode)

        val request = Request.Builder()
            .url(url)
            .build()

        // Through the WebView's cookie store: the shop session goes with it and the coupon it sets
        // is kept for the web checkout.
        val call = HttpClientFactory
            .createOkHttpClientWithCookieStore()
            .newCall(request)

        FirebasePerfOkHttpClient.enqueue(call, object : Callback {

            // A connection or I/O failure counts as a failed activation.
            override fun onFailure(call: Call, e: IOException) = scheduleResultToast(false)

            // Any non-2xx status also counts as a failure, and use closes the response body after
            // the check.
            override fun onResponse(call: Call, response: Response) =
                response.use { scheduleResultToast(it.isSuccessful) }
        })
    }

    override fun onLinkClicked(url: String?) {
        trackExploreClick(url)
        // A null or empty URL falls back to the home screen instead of a deep link.
        if (!url.isNullOrEmpty()) {
            DeepLinkingActivity.launchWithTracking(activity, url, false)
        } else {
            activity.startActivity(
                IntentFactory.createHomeIntent(
                    activity, null
                )
            )
        }
    }
}
