/*
 * Adapts a list of Special offers to grid items that show a title and a rounded picture. Each bind
 * builds the picture URL from the base picture URL in ContextConfig and an 80 dp size. A tap
 * reports the offer's path to the SpecialOfferClickListener.
 */
package levelthree

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.core.FeatureFlags2
import de.bitiba.R
import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Special
import app.imageurl.CategoryPictures

class SpecialOffersAdapter(private val specialOffersCategories: List<Special>, private val listener: SpecialOfferClickListener, private val contextConfig: ContextConfig) : RecyclerView.Adapter<SpecialOffersAdapter.SpecialOfferViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialOfferViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_level_category_view, parent, false)
        return SpecialOfferViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SpecialOfferViewHolder, position: Int) {
        val container = specialOffersCategories[position]
        holder.titleView.text = specialOffersCategories[position].title
        val imageView = holder.imageView
        // The item layout's image view is looked up as nullable; when it is absent, only the title
        // is shown.
        if (imageView != null) {
            // The picture size comes from 80 dp converted to pixels, independent of the actual
            // cell width.
            val size = PictureSize.forSize(FeatureFlags2.dpToPx(80))
            val imageUrl = CategoryPictures.specialPictureUrl(container, contextConfig.services.basePictureUrl, size)
            // A placeholder shows while the picture loads, and its corners are rounded with a 10
            // pixel radius.
            Glide.with(imageView).load(imageUrl).apply(RequestOptions().placeholder(R.drawable.img_placeholder)).apply(RequestOptions.bitmapTransform(RoundedCorners(10))).into(imageView)
            imageView.contentDescription = container.title
        }
    }

    override fun getItemCount(): Int {
        return specialOffersCategories.size
    }

    /**
     * Declared inner so the click handler can read the adapter's list and listener.
     */
    inner class SpecialOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView
        val imageView: ImageView?

        init {
            itemView.setOnClickListener(this)
            titleView = itemView.findViewById(R.id.tv_category_name)
            imageView = itemView.findViewById(R.id.category_image)
        }

        override fun onClick(v: View) {
            val position = layoutPosition
            // layoutPosition is NO_POSITION while an item is being removed or before layout; such
            // taps are dropped instead of indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) return
            listener.onSpecialOfferClicked(specialOffersCategories[position].path)
        }
    }

    interface SpecialOfferClickListener {
        fun onSpecialOfferClicked(url: String)
    }
}
