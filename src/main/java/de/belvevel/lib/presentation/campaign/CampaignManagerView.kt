/*
 * Shows one campaign inside a scrolling layout and reports taps to a Listener. After inflation,
 * the close, coupon and link views route their clicks through onClick. setCampaignData stores the
 * campaign and fills the texts, logo and background. The stored campaign is later read by onClick
 * and updateBackground. Configuration changes reload the background for the current orientation,
 * and updateCouponState adjusts the buttons by campaign id.
 */
package de.belvevel.lib.presentation.campaign

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import de.bitiba.R
import de.belvevel.lib.api.model.campaign.ActiveCampaign
import app.media.UrlUtil
import app.ui.containsSmeMarker

class CampaignManagerView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs), View.OnClickListener {

    /**
     * Must be assigned before any handled click, because onClick calls it without a check and
     * reading an unset lateinit throws.
     */
    lateinit var listener: Listener

    /**
     * Null until setCampaignData runs. Until then a coupon tap does nothing and a link tap passes
     * null.
     */
    private var campaign: ActiveCampaign? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(R.id.iv_campaign_close).setOnClickListener(this)
        findViewById<Button>(R.id.button_redeem_coupon).setOnClickListener(this)
        findViewById<Button>(R.id.target_page_id).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.button_redeem_coupon -> campaign?.let { listener.onCouponClicked(it.couponCode) }
            R.id.iv_campaign_close -> listener.onCloseClicked()
            R.id.target_page_id -> listener.onLinkClicked(campaign?.targetLink)
        }
    }

    fun setCampaignData(campaigns: ActiveCampaign) {
        this.campaign = campaigns

        // A discount value of 20 is shown as "20% ", trailing space included.
        findViewById<TextView>(R.id.tv_discount_value).text = "${campaigns.discountValue}% "
        findViewById<TextView>(R.id.tv_title_h1).text = campaigns.campaignTitleH1
        findViewById<TextView>(R.id.tv_title_h2).text = campaigns.campaignTitleH2
        findViewById<TextView>(R.id.tv_description_h3).text = campaigns.campaignDescriptionH3
        findViewById<TextView>(R.id.tv_info).text = campaigns.generalInfoText
        findViewById<TextView>(R.id.tv_description_for_coupon).text = campaigns.couponDescription
        findViewById<Button>(R.id.target_page_id).text = campaigns.ctaText

        // The logo URL goes through UrlUtil.ensureHttps before Glide loads it into the logo view.
        Glide.with(context).load(UrlUtil.ensureHttps(campaigns.logo)).into(findViewById<ImageView>(R.id.iv_campaign_logo))
        updateBackground()

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateBackground()
    }

    /**
     * Picks the landscape or portrait URL from the current configuration. The loaded drawable
     * becomes this view's own background instead of going into an image view.
     */
    private fun updateBackground(){
        val orientation = resources.configuration.orientation
        val backgroundUrl = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            campaign?.backgroundImageLandscape
        } else {
            campaign?.backgroundImagePortrait
        }

        // Glide.with on this view ties the request to the lifecycle of the screen that holds the
        // view.
        Glide.with(this@CampaignManagerView)
                .load(UrlUtil.ensureHttps(backgroundUrl))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        this@CampaignManagerView.background = resource
                    }
                })
    }

    interface Listener {
        fun onCloseClicked()
        fun onCouponClicked(couponCode: String)
        fun onLinkClicked(link: String?)
    }

    fun updateCouponState(campaignId: String){
        // Marked campaigns swap the coupon button for the target link button and the info text
        if (campaignId.containsSmeMarker()){
            findViewById<Button>(R.id.button_redeem_coupon).visibility = View.GONE
            findViewById<Button>(R.id.target_page_id).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        } else {
            // Unmarked campaigns keep the coupon button visible but disabled.
            findViewById<Button>(R.id.button_redeem_coupon).isEnabled = false
        }
    }
}
