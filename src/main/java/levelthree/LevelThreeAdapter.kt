/*
 * RecyclerView adapter that shows two header rows followed by one row per category. Positions 0
 * and 1 report view type 2, inflate list_header_categories and bind nothing. Every later position
 * p shows categories[p - 2] with its title and a picture loaded by Glide. Tapping a category row
 * passes that child's path and title to the CategoryClickListener.
 */
package levelthree

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.FeatureFlags2
import app.imageurl.CategoryPictures
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import de.bitiba.R
import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Children

class LevelThreeAdapter(
    private var categories: List<Children>,
    private var listener:LevelThreeAdapter.CategoryClickListener,
    private val contextConfig : ContextConfig,
) : RecyclerView.Adapter<LevelThreeAdapter.CategoryViewHolder>() {
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        when (
            (getItemViewType(position))
        ) {
            2 -> {}
            else -> {
                // The two header rows offset the index, so position 2 shows categories[0] and
                // position 5 shows categories[3].
                val category : Children = categories[position - 2];
                holder.titleView?.setText(category.title);
                val imageView = holder.imageView;
                if (imageView != null) {
                    // The picture size is chosen from 80 dp converted to pixels, and
                    // childPictureUrl builds the address from the configured base picture URL.
                    val size : PictureSize = PictureSize.forSize(FeatureFlags2.dpToPx(80));
                    val url : String? = CategoryPictures.childPictureUrl(category, contextConfig.services.basePictureUrl, size);
                    // The placeholder shows until the image loads. RoundedCorners takes its radius
                    // in pixels, so the corners are 10 px.
                    Glide.with(imageView).load(url).apply((RequestOptions().placeholder(R.drawable.img_placeholder))).apply(RequestOptions.bitmapTransform(RoundedCorners(10))).into(imageView);
                    imageView.setContentDescription(category.title);
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = when ( (viewType)) {
            2 -> {
                LayoutInflater
                    .from(parent.context)
                    .inflate(
                        R.layout.list_header_categories,
                        parent,
                        false
                    )
            }

            else -> {
                LayoutInflater
                    .from(parent.context)
                    .inflate(
                        R.layout.item_level_category_view,
                        parent,
                        false
                    )
            }
        }

        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count includes the two header rows, so an empty category list still gives 2.
        return (categories.size + 2)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position >= 2) 1 else 2;
    }

    interface CategoryClickListener {
        fun onCategoryClick(path : String, title : String? ) :Unit
    }

    /**
     * Category list item
     */
    inner class CategoryViewHolder(
        view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Both lookups are nullable and are bound with safe calls, because the same holder class
         * serves both the header layout and the category layout.
         */
        val titleView: TextView? = view.findViewById<TextView>(R.id.tv_category_name)
        val imageView : ImageView? = view.findViewById<ImageView>(R.id.category_image)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Header rows map to index -2 or -1. getOrNull returns null for those, so tapping a
            // header does nothing.
            val position: Int = layoutPosition - 2
            val child : Children? = categories.getOrNull(position)
            if (child != null) {
                listener.onCategoryClick(child.path, child.title)
            }
        }
    }

    companion object
}
