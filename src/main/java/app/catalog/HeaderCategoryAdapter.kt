/*
 * Shows header categories as picture tiles with titles and marks the one at selectedPosition as
 * selected. Binding loads each picture with Glide from a URL built from the config's base picture
 * URL. It then styles the row as selected or not. A tap sets selectedPosition and rebinds every
 * row so the old highlight clears, then sends the header's path and animal type to the listener.
 * Code that assigns selectedPosition directly must notify the adapter itself.
 */
package app.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.core.FeatureFlags2
import app.imageurl.CategoryPictures
import de.bitiba.R
import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Header

class HeaderCategoryAdapter (
        private val categories: List<Header>,
        val listener: OnHeaderSelectedListener,
        private val contextConfig: ContextConfig,
        var selectedPosition: Int
) : RecyclerView.Adapter<HeaderCategoryAdapter.HeaderViewHolder>() {

    interface OnHeaderSelectedListener {
        fun onHeaderSelected(path: String, animalType: String?)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val item = categories[position]

        holder.titleView?.text = item.title

        holder.imageView?.let {
            // The requested size comes from 80 dp converted to pixels, so it changes with screen
            // density.
            val pictureSize = PictureSize.forSize(FeatureFlags2.dpToPx(80))
            val url = CategoryPictures.headerPictureUrl(item, contextConfig.services.basePictureUrl, pictureSize)
            Glide.with(holder.imageView)
                    .load(url)
                    .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                    .into(holder.imageView)

            holder.imageView.contentDescription = item.title
        }

        // Handling click event of item view
        holder.itemView.setOnClickListener { v -> onHeaderClicked(position, v) }

        // handling UI for selected and non-selected items
        val context = holder.imageView?.context
        context?.let {
            // Both branches set all three views, because a recycled holder would otherwise keep
            // the styling from its previous row.
            if (selectedPosition == position) {
                holder.titleView?.setTextColor(ContextCompat.getColor(context, R.color.app_primary_light))
                holder.shadowView?.visibility = View.GONE
                holder.selectedImageView?.visibility = View.VISIBLE
            } else {
                holder.titleView?.setTextColor(ContextCompat.getColor(context, R.color.app_grey_medium))
                holder.shadowView?.visibility = View.VISIBLE
                holder.selectedImageView?.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_level_category_search_view, parent, false)
        return HeaderViewHolder(v)
    }

    override fun getItemCount(): Int = categories.size

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView : TextView? = itemView.findViewById(R.id.tv_category_name)
        val imageView : ImageView? = itemView.findViewById(R.id.category_image)
        val shadowView : ImageView? = itemView.findViewById(R.id.category_image_shadow)
        val selectedImageView : ImageView? = itemView.findViewById(R.id.category_selected_image)
    }

    // Marks the clicked item as selected and notifies the listener
    private fun onHeaderClicked(position: Int, v: View) {
        selectedPosition = position
        // The previously selected row is not tracked, so every row is rebound to clear its
        // highlight along with the new one.
        this.notifyDataSetChanged()
        // getOrNull skips the listener when the captured position is no longer inside the list.
        categories.getOrNull(position)?.let { listener.onHeaderSelected(it.path, it.animalType) }
    }
}
