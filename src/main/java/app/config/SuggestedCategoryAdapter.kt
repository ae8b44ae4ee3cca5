/*
 * Binds category suggestions into a RecyclerView list, showing each item's group title and search
 * title with highlighting. Taps go to an optional OnCategoryClickListener along with the tapped
 * item and its titles. Each row uses list_item_auto_suggest_filter, whose two text views the view
 * holder finds once.
 */
package app.config

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.TextHighlighter

import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Children

class SuggestedCategoryAdapter constructor(private val suggestions: List<Children>, listener: OnCategoryClickListener?, private val colorCode: String, query: String) : RecyclerView.Adapter<SuggestedCategoryAdapter.SuggestedCategoryViewHolder>() {

    interface OnCategoryClickListener {
        fun onSuggestionSelected(children: Children, position: Int, searchTitle: String?, groupTitle: String?)
    }

    /**
     * Nullable; taps are ignored while it is null.
     */
    private var listener = listener

    class SuggestedCategoryViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val categoryView: TextView = itemView.findViewById<TextView>(R.id.category) as TextView
        val titleView: TextView = itemView.findViewById<TextView>(R.id.category_title) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_auto_suggest_filter, parent, false) as View
        return SuggestedCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestedCategoryViewHolder, position: Int) {
        val titleView: TextView = holder.titleView
        // Both texts pass through TextHighlighter with colorCode and are then parsed as HTML, so
        // the highlighter's markup shows as styled text.
        titleView.text = Html.fromHtml(TextHighlighter.highlight(suggestions[holder.adapterPosition].group_title, colorCode))
        val categoryView: TextView = holder.categoryView
        categoryView.text = Html.fromHtml(TextHighlighter.highlight(suggestions[holder.adapterPosition].search_title, colorCode))
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The item is looked up by the holder's position at tap time, and NO_POSITION is
                // ignored. The position argument passed on is the one captured at bind time.
                val clickedPosition = holder.adapterPosition
                if (clickedPosition == RecyclerView.NO_POSITION) return
                listener?.onSuggestionSelected(suggestions[clickedPosition], position, suggestions[clickedPosition].search_title, suggestions[clickedPosition].group_title)
            }
        })
    }

    override fun getItemCount(): Int {
        val size: List<*> = this.suggestions
        return size.size
    }
}
