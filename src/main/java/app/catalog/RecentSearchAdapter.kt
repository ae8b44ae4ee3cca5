/*
 * Shows a list of recent search terms, one inflated row per term, and reports a tapped term to the
 * listener. Each view holder is its row's click listener and looks the term up by its layout
 * position in the same list the adapter binds from.
 */
package app.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R

/**
 * Lists the recent search terms; a tap hands the tapped term to the listener.
 */
class RecentSearchAdapter(
            private val recentSearches: List<String>,
            private val listener: RecentSearchListener) : RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder>() {

    interface RecentSearchListener {
        fun onRecentSearchSelected2(query: String)
    }

    override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
        // termView is nullable, so a row layout without that text view is bound without showing a
        // term.
        holder.termView?.text = recentSearches[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recent_search, parent, false)
        return RecentSearchViewHolder(v)
    }

    override fun getItemCount(): Int = recentSearches.size

    /**
     * Inner, so each holder reads the adapter's recentSearches and listener directly.
     */
    inner class RecentSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        val termView: TextView? = itemView.findViewById(R.id.tv_recent_search)

        override fun onClick(view: View) {
            // Taps while the layout is changing (NO_POSITION) match no term and are dropped.
            recentSearches.getOrNull(layoutPosition)?.let { listener.onRecentSearchSelected2(it) }
        }
    }
}
