/*
 * Shows shop magazine articles in a RecyclerView, one row per Article, with a Glide-loaded image
 * and a title stripped of HTML. Each view holder registers itself as its row's click listener. A
 * tap first passes the article to the MagazineClickListener. It then sends a MobileCore tracking
 * action with the article's first category and its one-based position. Binding and clicking both
 * index into the same list, so its size and order must match what getItemCount reported.
 */
package app.home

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
import de.belvevel.lib.api.model.shopmagazine.Article
import de.belvevel.lib.api.model.shopmagazine.Category
import java.util.HashMap

class MagazineAdapter(private val context: Context, private val magazineDetails: List<Article>, val listener: MagazineClickListener) :
    RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder>() {

    inner class MagazineViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val imageView: ImageView = view.findViewById(R.id.magazine_image_id)
        val titleView: TextView = view.findViewById(R.id.shop_magazine_title_id)
        override fun onClick(v: View) {
            val position = layoutPosition
            // layoutPosition is NO_POSITION while the holder is not laid out, and indexing with -1
            // would throw, so such a tap is ignored.
            if (position == RecyclerView.NO_POSITION) return
            listener.onItemClick(v, magazineDetails[position])
            val params: MutableMap<String, String> = HashMap()
            // Reports the article's first category; an article without categories reports none.
            magazineDetails[position].categories.firstOrNull()?.let { params["app.sub_state"] = it.name }
            // Positions are reported one-based: a tap on the third row sends "3".
            params["app.position"] = (position + 1).toString()
            MobileCore.trackAction("app.shop_magazine.click", params)
        }

        init {
            view.setOnClickListener(this)
            // Moves the title to the top of its parent's child order, so it is drawn above any
            // sibling it overlaps.
            titleView.bringToFront()
        }
    }

    /**
     * Decodes entities and drops tags, e.g. "Cats &amp; <b>Dogs</b>" becomes "Cats & Dogs"; both
     * branches use legacy parsing.
     */
    private fun stripHtml(html: String): String {
        // From API N the flagged overload is used; older devices fall back to the single-argument
        // form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            Html.fromHtml(html).toString()
        }
    }

    override fun onBindViewHolder(holder: MagazineViewHolder, position: Int) {
        val model = magazineDetails[position]
        // Image loading is skipped when ActivityStateChecker reports the context as not alive. The
        // title is still set, and a recycled ImageView keeps its previous image.
        if (ActivityStateChecker.isContextAlive(context))
            Glide.with(context)
                .load(magazineDetails[position].imageUrl2x)
                .apply(RequestOptions().placeholder(R.drawable.img_placeholder))
                .into(holder.imageView)
        holder.titleView.text = stripHtml(model.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagazineViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_magazine, parent, false)
        return MagazineViewHolder(view)
    }

    override fun getItemCount(): Int {
        return magazineDetails.size
    }

    /**
     * Implemented by the host to handle an article tap; it is called before the tracking action is
     * sent.
     */
    interface MagazineClickListener {
        fun onItemClick(v: View, item: Article)

    }
}
