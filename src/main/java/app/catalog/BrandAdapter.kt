/*
 * Shows brand logos in a RecyclerView and reports the tapped brand's name to the listener. The
 * categorized flag picks one of two item layouts. Each holder registers itself as its own click
 * handler once, at creation. On a click it looks the brand up by its current layout position in
 * the same list that binding reads, so that list must not change without notifying the adapter.
 */
package app.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import search.home.SearchHomePresenter

class BrandAdapter(val brands: ArrayList<SearchHomePresenter.PrivateLabel>, val listener: OnBrandSelectedListener, private val categorized: Boolean) : RecyclerView.Adapter<BrandAdapter.BrandViewHolder>() {

    /**
     * Receives only the brand's name, not the whole label object.
     */
    interface OnBrandSelectedListener {
        fun onBrandSelected(brand: String)
    }

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        val privateLabel = brands[position]
        // logoView is null when the inflated layout has no img_private_label view; the row then
        // stays blank.
        if (holder.logoView != null) {
            holder.logoView.setBackgroundResource(privateLabel.imageResId)
            holder.logoView.contentDescription = privateLabel.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandViewHolder {
        val v = if (categorized) {
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_private_label_categorized, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_private_label, parent, false)
        }
        return BrandViewHolder(v)
    }

    override fun getItemCount(): Int = brands.size

    inner class BrandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        val logoView: ImageView? = itemView.findViewById(R.id.img_private_label)

        override fun onClick(v: View) {
            val position = layoutPosition
            // NO_POSITION (-1) means the holder is not laid out, and indexing brands with it would
            // throw.
            if (position == RecyclerView.NO_POSITION) return
            listener.onBrandSelected(brands[position].name)
        }
    }
}
