/*
 * Shows a grid whose first headerCount positions are blank header cells; the remaining positions
 * map one-to-one onto categories, shifted by headerCount. The view type chosen for each position
 * decides which layout onCreateViewHolder inflates and whether the holder gets a click listener.
 * onBindViewHolder and the click handler both subtract headerCount to find the category, and each
 * category cell loads its picture through Glide at one column's width.
 */
package magazinecategories

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category
import app.core.FeatureFlags2

/**
 * The magazine categories as a grid. The first headerCount cells are empty headers (the first row,
 * under the header image); the categories follow, each with its picture and name.
 */
class CategoryAdapter(private val categories: List<Category>,
                      private val headerCount: Int,
                      private val onClickCategory: (Category) -> Unit) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Headers come first: with 3 headers and 10 categories there are 13 positions, 0 to 2 blank
     * and 3 to 12 categories.
     */
    override fun getItemCount() = categories.size + headerCount

    override fun getItemViewType(position: Int) = if (position < headerCount) TYPE_HEADER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val layout = if (viewType == TYPE_HEADER) {
            layoutInflater.inflate(R.layout.list_header_categories, parent, false)
        } else {
            layoutInflater.inflate(R.layout.item_magazine_categories, parent, false)
        }
        return CategoryViewHolder(layout, viewType)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // Header cells carry no data, so nothing is bound to them.
        if (holder.viewType == TYPE_HEADER) {
            return
        }
        val category = categories[position - headerCount]
        holder.categoryName?.text = category.name
        // Both views are nullable because findViewById gives null when the inflated layout lacks
        // that id. The cast below needs the image view's context to be an Activity. With 3 headers
        // on a 1080-pixel-wide display the requested image size is 360; a headerCount of 0 is
        // raised to 1, which gives the full width.
        holder.categoryImage?.let {
            // One cell is a column's share of the display width.
            val iconSize = FeatureFlags2.getDisplayMetrics(it.context as Activity).widthPixels / headerCount.coerceAtLeast(1)
            Glide.with(it.context)
                    .load(category.image.imageFor(iconSize))
                    .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                    .into(it)
        }
    }

    inner class CategoryViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        val categoryName: TextView? = itemView.findViewById(R.id.tv_category_name)
        val categoryImage: ImageView? = itemView.findViewById(R.id.category_image)

        init {
            // Only category cells react to taps; header cells get no listener.
            if (viewType == TYPE_ITEM) {
                itemView.setOnClickListener {
                    // adapterPosition is NO_POSITION while the holder is unbound or being removed,
                    // and such taps are ignored; otherwise, with 3 headers, position 3 selects
                    // categories[0].
                    val position = adapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    onClickCategory(categories[position - headerCount])
                }
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 2
        private const val TYPE_ITEM = 1
    }
}
