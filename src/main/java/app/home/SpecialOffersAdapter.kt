/*
 * Lists special offers as tappable tiles, each with an image and a title. On bind,
 * CategoryPictures builds the image URL from the offer, the configured base picture URL and a
 * PictureSize derived from 80 dp in pixels, and Glide loads it. A tap hands only the offer's path
 * and animal type to the SpecialOfferClickListener. This adapter sends no tracking action.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ActivityStateChecker
import app.core.FeatureFlags2
import app.imageurl.CategoryPictures
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Special

class SpecialOffersAdapter(
    val specialOffers: List<Special>, private val context: Context,
    private val contextConfig: ContextConfig, val listener: SpecialOfferClickListener
) :
    RecyclerView.Adapter<SpecialOffersAdapter.SpecialOffersViewHolder>() {

    inner class SpecialOffersViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val imageView: ImageView = view.findViewById(R.id.iv_special_offers)
        val titleView: TextView = view.findViewById(R.id.tv_special_offer_title)
        override fun onClick(v: View?) {
            val position = layoutPosition
            // A holder that is not laid out reports NO_POSITION (-1), which would index out of
            // bounds, so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) return
            listener.onSpecialOfferClick(specialOffers[position].path, specialOffers[position].animalType)
        }

        init {
            view.setOnClickListener(this)
        }
    }

    override fun onBindViewHolder(holder: SpecialOffersViewHolder, position: Int) {
        val model = specialOffers[position]
        // When the context is reported not alive, only the image is skipped; the title below is
        // still bound.
        if (ActivityStateChecker.isContextAlive(context)) {
            // The size is recomputed on every bind, but it depends only on the constant 80, so
            // every row asks for the same PictureSize.
            val imageSize = PictureSize.forSize(FeatureFlags2.dpToPx(80))
            val imageUrl = CategoryPictures.specialPictureUrl(model, contextConfig.services.basePictureUrl, imageSize)
            Glide.with(context)
                .load(imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                .into(holder.imageView)
        }
        holder.titleView.text = model.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialOffersViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_special_offers, parent, false)
        return SpecialOffersViewHolder(view)
    }

    override fun getItemCount(): Int {
        return specialOffers.size
    }

    /**
     * Receives the offer's path and animal type rather than the Special itself.
     */
    interface SpecialOfferClickListener {
        fun onSpecialOfferClick(path: String, animalType: String)
    }
}
