/*
 * Shows the two slides of one TwinTeaserModel. Position 0 is the left slide and any other position
 * the right one, both for binding and for clicks. Binding loads the slide image with a fixed query
 * suffix appended and sets its alt text as the content description. A tap passes the slide's
 * target link to the TwinTeaserClickListener and then tracks the one-based position.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.ActivityStateChecker
import app.core.FeatureFlags2
import app.media.UrlUtil
import com.adobe.marketing.mobile.MobileCore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.contentful.TwinTeaserModel
import java.util.HashMap

class TwinTeaserAdapter(private val context: Context, private val twinTeaserModel: TwinTeaserModel, val listener: TwinTeaserClickListener) :
    RecyclerView.Adapter<TwinTeaserAdapter.TwinTeaserViewHolder>() {

    /**
     * Fixed at two, one item per slide, regardless of the model's content.
     */
    private val itemCount = 2

    inner class TwinTeaserViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val imageView: ImageView = view.findViewById(R.id.img_twin_teaser)
        override fun onClick(v: View) {
            // Any position other than 0 selects the right slide; there is no NO_POSITION check
            // here.
            val targetLink = if (layoutPosition == 0) {
                twinTeaserModel.leftSlide.targetLink
            } else {
                twinTeaserModel.rightSlide.targetLink
            }
            listener.onLinkClick(targetLink)
            // Tracking runs after the listener call; the right slide at position 1 reports "2".
            sendTrackingEvent(layoutPosition)
        }

        init {
            view.setOnClickListener(this)
        }
    }

    private fun sendTrackingEvent(position: Int) {
        val params: MutableMap<String, String> = HashMap()
        params["app.position"] = (position + 1).toString()
        MobileCore.trackAction("app.twin_teaser.click", params)
    }

    override fun onBindViewHolder(holder: TwinTeaserViewHolder, position: Int) {
        // The width is 272 dp converted to pixels. For example, if dpToPx returned 816, the suffix
        // would be "?fm=jpg&w=816&q=85". It is appended directly after ensureHttps to the slide's
        // image URL.
        val imageUrlParams = "?fm=jpg" + "&w=" + FeatureFlags2.dpToPx(272) + "&q=85"
        // When the context is reported not alive, nothing is bound, not even the content
        // description, so a recycled view keeps its old values.
        if (ActivityStateChecker.isContextAlive(context)) {
            val contentDescription = if (position == 0) {
                twinTeaserModel.leftSlide.imageAltText
            } else {
                twinTeaserModel.rightSlide.imageAltText
            }
            val imageUrl = if (position == 0) {
                UrlUtil.ensureHttps(twinTeaserModel.leftSlide.image) + imageUrlParams
            } else {
                UrlUtil.ensureHttps(twinTeaserModel.rightSlide.image) + imageUrlParams
            }
            holder.imageView.contentDescription = contentDescription
            Glide.with(context)
                .load(imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                .into(holder.imageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TwinTeaserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_twin_teaser, parent, false)
        return TwinTeaserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    /**
     * Receives only the chosen slide's target link.
     */
    interface TwinTeaserClickListener {
        fun onLinkClick(link: String)
    }
}
