/*
 * Loads the campaign list when the loader is built and picks the entry for the current site id and
 * language-region. A found campaign is always passed to the listener. It is opened in
 * CampaignManagerActivity only when marketing is accepted, the country check passes and its id
 * differs from the one saved in SharedPreferences. The id is saved under PREF_CAMPAIGN_ID before
 * the activity starts, so a given campaign is opened once until another campaign id replaces it.
 */
package app.campaign

import android.content.Context
import android.content.SharedPreferences
import api.CampaignClient
import app.core.CountryStore
import app.core.HttpClientFactory
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import de.belvevel.lib.api.model.campaign.CampaignResponse
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.campaign.CampaignManagerActivity
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.notification.permission.PnsPermissionDialog
import retrofit2.Response
import app.injection3.AustrianShopDialog

class CampaignLoader(
    val context: Context,
    val contextConfig: ContextConfig,
    private val sharedPreferences: SharedPreferences,
    val countryUtil: CountryStore,
    val listener: CampaignLoader.CampaignListener
) {

    val logTag = CampaignLoader::class.java.getName()

    private val callback = object : ApiCallback<CampaignResponse?> {

        // a failed load is ignored
        override fun onFailure(call: ApiCall<CampaignResponse?>, t: Throwable) {
            logTag
            t.localizedMessage
        }


        override fun onResponse(call: ApiCall<CampaignResponse?>, response: Response<CampaignResponse?>) {

            // A non-2xx response, a null body or no matching site and language means nothing
            // happens.
            if (response.isSuccessful) {
                val blob = findCampaign(
                    response.body(),
                    countryUtil.getCurrentCountry().id.toString(),
                    contextConfig.website.languageRegionWithHyphen
                )
                // The listener is told before the once-only check, so it also receives campaigns
                // that were already shown.
                blob?.let {
                    listener.onCampaignReady(blob)
                    showCampaignIfNew(blob)
                }
            }
        }
    }

    init {
        fetchCampaign()
    }

    private fun fetchCampaign() {
        // The request is sent only when both the contentful config and its appCampaign path are
        // present.
        contextConfig.services.contentful?.let {
            it.appCampaign?.let {
                val path = it
                val client = HttpClientFactory.createClient(context)

                CampaignClient(path, client)
                    .getCampaign()
                    .enqueue(callback)
            }
        }
    }

    private fun hasNotificationPermission(): Boolean {
        var result = true

        // Only the country with id 33 is gated, and it uses AustrianShopDialog.isDontShowAgain;
        // every other country returns true.
        if (countryUtil.getCurrentCountry().id == 33) {
            result = AustrianShopDialog.isDontShowAgain(context)
        }

        return result
    }

    private fun isAllowed(): Boolean {
        return PnsPermissionDialog.isMarketingAccepted(context)
    }

    private fun showCampaignIfNew(campaign: ActiveCampaign) {

        campaign.toString()
        if(isAllowed()) {
            if(hasNotificationPermission()) {
                // With no saved id, any non-null campaign id differs. For example, saved "A" and
                // loaded "B" saves "B" and opens it, and a later load of "B" does nothing.
                if (campaign.campaignId != getStoredCampaignId()) {
                    sharedPreferences.edit()
                        .putString("PREF_CAMPAIGN_ID", campaign.campaignId).apply()
                    CampaignManagerActivity.start(context, campaign)
                }
            }
        }
    }

    private fun getStoredCampaignId(): String? = sharedPreferences.getString(
        "PREF_CAMPAIGN_ID",
        null
    )

    companion object {

        // Walks every map in campaigns and reads each value as site id, then language-region, then
        // campaign. It returns the first campaign whose keys equal siteId and languageRegion, or
        // null. For example, siteId "5" and "de-DE" match the entry value["5"]["de-DE"].
        fun findCampaign(response: CampaignResponse?, siteId: String, languageRegion: String): ActiveCampaign? {
            response?.let {
                response.campaigns?.forEach {
                    it.forEach{
                        // Each value must be a Map, or this cast throws; the key and value types
                        // are not checked at this point.
                        val a : Map<String, Map<String, ActiveCampaign>>? = (it.value as Map<String, Map<String, ActiveCampaign>>)
                        a?.forEach {
                            val blah : String = it.key
                            if(blah == siteId)
                            {
                                it.value.forEach{
                                    var isItHereTho : String = it.key
                                    if(isItHereTho == languageRegion)
                                    {
                                        return it.value
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return null
        }
    }

    /**
     * Receives each campaign found in a successful response, whether or not it is opened.
     */
    interface CampaignListener {
        fun onCampaignReady(activeCampaign: ActiveCampaign)
    }
}
