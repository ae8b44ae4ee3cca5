/*
 * A dialog fragment that shows the ActiveCampaign passed in its arguments. Injection runs in
 * onCreate. onCreateView reads the campaign and inflates one of two CampaignManagerView layouts,
 * picked by whether the campaign id has the SME marker. onStart then creates a
 * CampaignCouponHandler that wires the view to tracking and coupon activation. The handler needs
 * the fields set in onCreateView, so it is only built once the view has been created.
 */
package app.campaign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.ContextConfigController
import app.core.CountryStore
import de.bitiba.R
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import de.belvevel.lib.presentation.campaign.CampaignManagerView
import app.dialog.BaseDialogFragment
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import javax.inject.Inject
import app.ui.containsSmeMarker

class CampaignFragment : BaseDialogFragment() {

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryUtil: CountryStore

    private lateinit var campaignView: CampaignManagerView

    /**
     * Readable from outside but set only in createView, from the campaign in the arguments.
     */
    var campaignId: String? = null
        private set

    private lateinit var activeCampaign: ActiveCampaign

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the @Inject fields are already set when the base call
        // runs.
        FragmentInjector.inject(this)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(inflater, container)
    }

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {

        // The arguments must hold a serialized ActiveCampaign under this key; if the key is
        // missing, the cast to a non-null type throws.
        activeCampaign = arguments?.getSerializable("PREF_CAMPAIGN_RESPONSE") as ActiveCampaign
        campaignId = activeCampaign.campaignId
        campaignId?.let {

            // Ids with the SME marker get the fragment_campaign_sme layout; all others get
            // fragment_campaign.
            campaignView = if (campaignId!!.containsSmeMarker()) {
                inflater.inflate(R.layout.fragment_campaign_sme, container, false) as CampaignManagerView
            } else {
                inflater.inflate(R.layout.fragment_campaign, container, false) as CampaignManagerView
            }
        }

        return campaignView
    }

    /**
     * onStart runs every time the fragment starts, so each start builds a new handler, which
     * registers itself on the view again and sends another tracking call.
     */
    override fun onStart() {
        super.onStart()
        activity?.let { activity ->
            campaignId?.let {
                // Both lateinit fields are checked because they are set only in createView, and
                // reading them before that would throw.
                if (::activeCampaign.isInitialized && ::campaignView.isInitialized) {
                    CampaignCouponHandler(
                        activity,
                        contextConfigController.contextConfig,
                        countryUtil,
                        campaignView, it,
                        activeCampaign
                    )
                }
            }
        }
    }

    companion object {

        /**
         * The bundle is stored as it is, so the caller must put the campaign under
         * PREF_CAMPAIGN_RESPONSE for createView to find it.
         */
        fun newInstance(args: Bundle?): CampaignFragment {
            val fragment = CampaignFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
