/*
 * Hosts a campaign screen in one container and passes the campaign from the launching intent to
 * CampaignFragment. start puts the ActiveCampaign into the intent extras, and onCreate hands the
 * whole extras bundle to the fragment. buildTrackingData then tags the page with the fragment's
 * campaign id.
 */
package de.belvevel.lib.presentation.campaign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.injection3.BaseActivity
import app.campaign.CampaignFragment
import de.bitiba.R
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import app.core.PageTracker
import app.ui.NavigationUtils

class CampaignManagerActivity : BaseActivity() {

    var campaignFragment: CampaignFragment? = null

    override fun getTrackingName(): String
        = "app.campaign.shown"

    override fun buildTrackingData(trackingName: String): Map<String, String> {
        val trackingData = super.buildTrackingData(trackingName)
            .toMutableMap()

        trackingData["app.page.section"] = "campaign"
        trackingData["app.page.pagetype"] = "campaign"
        // The id is read from campaignFragment, so the subsection path depends on the fragment
        // that onCreate sets or restores.
        PageTracker.putSubsections(trackingData, "/home/${campaignFragment?.campaignId}")
        return trackingData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        setContentView(R.layout.activity_base_container)

        // Without extras the layout stays empty and no fragment is added.
        val campaign = intent?.extras ?: return

        // After recreation the restored fragment is reused rather than adding a second one to the
        // container.
        campaignFragment = supportFragmentManager.findFragmentById(R.id.container) as CampaignFragment?

        if (campaignFragment == null) {
            campaignFragment = ( CampaignFragment.newInstance(campaign))
            campaignFragment?.let { NavigationUtils.addFragment(supportFragmentManager, it, R.id.container) }
        }

    }


    companion object {

        fun start(context: Context, campaign: ActiveCampaign){
            val startIntent = Intent(context,CampaignManagerActivity::class.java)
            // The campaign travels under this extra key inside the bundle that onCreate passes on
            // whole.
            startIntent.putExtra("PREF_CAMPAIGN_RESPONSE",campaign)
            context.startActivity(startIntent)

        }

    }

}
