/*
 * Binds a list of category headers into a RecyclerView, with two header cells placed before them.
 * Positions 0 and 1 use the title header layout, and each later position maps to
 * categories[position - 2], which shows its title and a rounded image loaded with Glide. Each
 * holder forwards taps to the OnCategoryClickListener with that category's path, animal type and
 * title.
 */
package dalsarex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Header
import app.core.FeatureFlags2
import app.imageurl.CategoryPictures

class CategoryAdapter(
    private val categories: List<Header>,
    private var listener: OnCategoryClickListener,
    private val contextConfig: ContextConfig
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType != TYPE_TITLE_HEADER) {
            // The first two positions are header cells
            val category = categories[position - 2]
            holder.titleView?.text = category.title

            holder.imageView?.let { imageView ->
                PictureSize.forSize(FeatureFlags2.dpToPx(80)).let {
                    val url = CategoryPictures.headerPictureUrl(category, contextConfig.services.basePictureUrl, it)
                    Glide.with(imageView)
                        .load(url)
                        .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                        .into(imageView)
                }
                imageView.contentDescription = category.title
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = when (viewType) {
            TYPE_TITLE_HEADER -> LayoutInflater.from(parent.context).inflate(R.layout.list_header_categories, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.item_level_category_view, parent, false)
        }

        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The two header cells are always counted, so an empty list still yields 2 items.
        return categories.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position >= 2 -> TYPE_ITEM
            else -> TYPE_TITLE_HEADER
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Both views are nullable because findViewById returns null when the inflated layout lacks
         * these IDs, and the same holder class serves the header and item layouts.
         */
        val titleView: TextView? = view.findViewById(R.id.tv_category_name)
        val imageView: ImageView? = view.findViewById(R.id.category_image)

        init {
            // Header cells get this listener too, and their clicks are filtered out in onClick.
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Header positions give -2 or -1, for which getOrNull returns null, so only category
            // cells notify the listener.
            val viewPosition = layoutPosition - 2
            categories.getOrNull(viewPosition)?.let {
                listener.onCategoryClick(view, it.path, it.animalType,it.title)
            }
        }
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(
            v: View,
            path: String,
            animalType: String?,
            title: String
        )
    }

    companion object {
        private const val TYPE_TITLE_HEADER = 2
        private const val TYPE_ITEM = 1
    }
}
