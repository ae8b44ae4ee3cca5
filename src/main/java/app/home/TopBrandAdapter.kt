package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.adobe.marketing.mobile.MobileCore
import app.core.FeatureFlags2
import app.media.UrlUtil
import com.bumptech.glide.Glide
import de.bitiba.R
import de.belvevel.lib.api.model.contentful.Brand
import de.belvevel.lib.api.model.contentful.Model

/**
 * TopBrandAdapter
 * @param brandModel Model
 * @param listener TopBrandListener
 *
 * This class is used to bind data into the recycler view components
 */
class TopBrandAdapter(
    private val brandModel: Model,
    val listener: TopBrandListener
) : RecyclerView.Adapter<TopBrandAdapter.TopBrandViewHolder>() {

    /**
     * This method will bind data into recycler view components
     *
     * @param holder TopBrandViewHolder RecyclerView ViewHolder
     * @param position Int position of the item on list
     */
    override fun onBindViewHolder(holder: TopBrandViewHolder, position: Int) {

        //device width corresponding image width
        val imageWidth =
            "?fm=jpg&w=" + FeatureFlags2.dpToPx(100) + "&q=85"

        // Example: if applyDeviceWidth(100) returned 300, the URL would end in
        // "?fm=jpg&w=300&q=85".
        val brandImage = UrlUtil
            .ensureHttps(brandModel.slides[position].brandLogoImage) + imageWidth
        holder.brandImage.contentDescription = brandModel.slides[position].brandLogoImageAltText
        // The request is bound to the image view's lifecycle.
        Glide.with(holder.brandImage.context).load(brandImage)
            .into(holder.brandImage)
    }

    /**
     * This method will inflate layout for data view by using ViewHolder pattern
     *
     * @param parent ViewGroup
     * @param viewType Int
     * @return TopBrandViewHolder Recycler view ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopBrandViewHolder {

        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_item_topbrand, parent, false)
        return TopBrandViewHolder(v)
    }

    /**
     * This method will return list size of recycler view containing data
     *
     * @return Int
     */
    override fun getItemCount(): Int {
        // Every slide is counted; nothing is filtered out before binding.
        return brandModel.slides.size
    }

    /**
     * ViewHolder that holds the binding of [TopBrandViewHolder]
     *
     * @param itemView View
     * @constructor
     */
    inner class TopBrandViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val brandImage: ImageView

        /**
         * This method will handle the click event on the recyclerview item (this includes the entire
         * item inside the recycler view)
         */
        override fun onClick(view: View) {
            val position = layoutPosition
            if (position == RecyclerView.NO_POSITION) return
            // The cast throws unless the slide at the clicked position is a Brand.
            listener.onBrandClick(view, brandModel.slides[position] as Brand)
            val map = HashMap<String, String>()
            // Position is reported 1-based, e.g. the first brand is "1".
            map["app.position"] = "${position + 1}"
            MobileCore.trackAction("app.brand.click", map)
        }

        init {
            itemView.setOnClickListener(this)
            brandImage = itemView.findViewById(R.id.top_brands_image_id)
        }
    }

    interface TopBrandListener {
        fun onBrandClick(view: View, brand: Brand)
    }
}
