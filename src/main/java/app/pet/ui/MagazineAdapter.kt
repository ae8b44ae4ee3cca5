/*
 * Lists the subcategories of a magazine navigation's first category in a RecyclerView, loading
 * each image with Glide and showing each name as plain text. A click goes from the view holder to
 * the listener with the subcategory at the clicked position, and is then tracked as an analytics
 * action. The subcategory list is fixed at construction, so the item count and every position
 * refer to that one list.
 */
package app.pet.ui

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ActivityStateChecker
import com.adobe.marketing.mobile.MobileCore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category
import de.belvevel.lib.api.model.magazine.Navigation
import de.belvevel.lib.api.model.magazine.Subcategory

class MagazineAdapter(
        private val context: Context,
        navigation: Navigation,
        listener: OnMagazineClickListener
) : RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder>() {

    var listener: OnMagazineClickListener = listener
        private set

    /**
     * Only the first category is used, and the navigation must have at least one category or
     * construction throws.
     */
    private val subcategories: List<Subcategory> =
            (navigation.categories[0] as Category).subcategories

    interface OnMagazineClickListener {
        fun onItemClick(v: View, subcategory: Subcategory)
    }

    inner class MagazineViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val imageView =
                itemView.findViewById<View>(R.id.magazine_image_id) as ImageView
        val titleView =
                itemView.findViewById<View>(R.id.shop_magazine_title_id) as TextView

        init {
            itemView.setOnClickListener(this)
            // Raises the title above the image within the item layout so the image does not cover
            // it.
            titleView.bringToFront()
        }

        override fun onClick(v: View) {
            val position = adapterPosition
            // A holder that is being removed or is not yet laid out reports NO_POSITION. Indexing
            // with it would throw, so the click is dropped.
            if (position == RecyclerView.NO_POSITION) return
            val subcategory = subcategories[position]
            listener.onItemClick(v, subcategory)
            MobileCore.trackAction("app.shop_magazine.click", null)
        }
    }

    override fun onBindViewHolder(holder: MagazineViewHolder, position: Int) {
        // Glide.with throws for a destroyed activity, so the load is skipped once the context is
        // gone. Without the "750" key no load starts and the image view is cleared.
        if (ActivityStateChecker.isContextAlive(context) &&
                subcategories[position].image.containsKey("750")
        ) {
            Glide
                    .with(context)
                    .load(subcategories[position].image["750"])
                    .apply(
                            RequestOptions()
                                    .placeholder(R.drawable.img_placeholder)
                    )
                    .into(holder.imageView)
        } else if (ActivityStateChecker.isContextAlive(context)) {
            // Clearing also cancels any load still pending for this recycled holder, so an earlier
            // row's image cannot land here.
            Glide.with(context).clear(holder.imageView)
        }
        holder.titleView.text = stripHtml(subcategories[position].name)
    }

    /**
     * Turns markup and entities into plain text, e.g. "Cats &amp; Dogs" becomes "Cats & Dogs".
     * FROM_HTML_MODE_LEGACY keeps the output in line with the one-argument call used before API
     * 24.
     */
    private fun stripHtml(s: String): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                    s,
                    Html.FROM_HTML_MODE_LEGACY
            ).toString()
        } else {
            Html.fromHtml(s).toString()
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): MagazineViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.pet_detail_item_magazine, parent, false)
        return MagazineViewHolder(view)
    }

    override fun getItemCount(): Int {
        return subcategories.size
    }
}
