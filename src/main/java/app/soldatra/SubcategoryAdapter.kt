/*
 * Fills a RecyclerView with headerCount header rows followed by one row per subcategory. Positions
 * below headerCount are headers; every later position maps to subcategories[position -
 * headerCount]. Item rows show the subcategory name and a Glide-loaded image sized from the
 * display width divided by headerCount. Taps on item rows pass that subcategory's URL to
 * onClickCategory.
 */
package app.soldatra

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
import de.belvevel.lib.api.model.magazine.Subcategory
import app.core.FeatureFlags2

class SubcategoryAdapter(private val subcategories: List<Subcategory>,
                         private val headerCount: Int,
                         private val onClickCategory: (String) -> Unit) : RecyclerView.Adapter<SubcategoryAdapter.SubcategoryViewHolder>() {

    /**
     * Example: 3 subcategories with headerCount 1 give 4 rows; position 0 is the header, and
     * positions 1 to 3 show subcategories 0 to 2.
     */
    override fun getItemCount() = subcategories.size + headerCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubcategoryViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val layout = if (viewType == TYPE_HEADER) {
            layoutInflater.inflate(R.layout.list_header_categories, parent, false)
        } else {
            layoutInflater.inflate(R.layout.item_magazine_subcategories, parent, false)
        }
        return SubcategoryViewHolder(layout)
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position < headerCount -> TYPE_HEADER
            else -> TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: SubcategoryViewHolder, position: Int) {
        if (getItemViewType(position) != TYPE_HEADER) {
            // Subtracting headerCount turns the adapter position into a list index, so position 1
            // with one header reads index 0.
            val subcategory = subcategories[position - headerCount]
            val (_, image, name) = subcategory

            holder.categoryName?.text = name

            val displayWidth = FeatureFlags2.getDisplayMetrics(holder.categoryImage?.context as Activity).widthPixels
            // Integer division picks the requested image width: a 1080-pixel display with
            // headerCount 2 asks for 540-pixel images.
            val iconSize = displayWidth / headerCount
            holder.categoryImage?.let {
                Glide.with(it.context)
                        .load(image.imageFor(iconSize))
                        .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                        .into(it)
            }
        }
    }

    inner class SubcategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Nullable because findViewById returns null when a layout lacks the id, so header rows
         * can hold null views here and binding uses safe calls.
         */
        val categoryName: TextView? = itemView.findViewById(R.id.tv_subcategory_name)
        val categoryImage: ImageView? = itemView.findViewById(R.id.category_image)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The item view's id resource name separates item rows from header rows, since both
            // layouts share this holder class.
            val resourceName = itemView.resources.getResourceName(itemView.id)
            // Only clicks on magazine item views open a subcategory
            if (resourceName.contains("magazine")) {
                val position = adapterPosition
                // NO_POSITION means the holder is no longer tied to an adapter item, so there is
                // no subcategory to look up.
                if (position == RecyclerView.NO_POSITION) return
                onClickCategory(subcategories[position - headerCount].url)
            }
        }
    }


    companion object {
        /**
         * Only used to tell the two view types apart in getItemViewType and onCreateViewHolder.
         */
        private const val TYPE_HEADER = 2
        private const val TYPE_ITEM = 1
    }
}
