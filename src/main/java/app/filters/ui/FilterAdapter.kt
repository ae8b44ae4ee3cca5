/*
 * Lists the search filters of a Filters model in a RecyclerView, one row per filter except the two
 * price types. Each applied filter also shows its value count and a horizontal list of its applied
 * values. A tap on a row's navigate area goes to ItemClickListener with that row's AllFilters. A
 * tap inside the nested AppliedFilterAdapter comes back through onItemClick and is passed on to
 * FilterChangeListener. Binding and taps both index into the same filtered items list, so
 * positions refer to that list and not to filters.all.
 */
package app.filters.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EndSpacingDecoration
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import de.belvevel.lib.api.model.calvazo.Applied
import de.belvevel.lib.api.model.calvazo.Filters

class FilterAdapter(val filters: Filters, val listener: ItemClickListener, private val filterListener: FilterChangeListener) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>(), AppliedFilterAdapter.OnAppliedItemClickListener {
    // price filters are left out of this list
    val items = filters.all?.filter {
        // A null filters.all leaves items null, so getItemCount returns 0 and both
        // onBindViewHolder and onClick return early.
        it.type != "current_price" && it.type != "price_per_kg"
    }

    interface ItemClickListener {
        fun onFilterClicked(filter: AllFilters)
    }

    inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val titleView = view.findViewById<TextView>(R.id.tv_filterType)
        val countView = view.findViewById<TextView>(R.id.tv_filterCount)
        val valuesView = view.findViewById<RecyclerView>(R.id.rv_showSelectedFilters)
        private val navigateView = view.findViewById<RelativeLayout>(R.id.cta_navigateView)

        init {
            navigateView.setOnClickListener(this)
            // The layout manager, animator and end spacing are set once per holder here, while the
            // values adapter is replaced on every bind.
            setupValuesList(view.context, valuesView)
        }

        private fun setupValuesList(context: Context, view: RecyclerView) {
            with (view) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemAnimator = DefaultItemAnimator()
                addItemDecoration(EndSpacingDecoration(context.resources.getDimension(R.dimen.layout_standard_margin).toInt()))
            }
        }

        override fun onClick(view: View) {
            // layoutPosition maps the tap back into items, and the elvis return skips the callback
            // when items is null.
            val filter = items?.get(layoutPosition) ?: return
            listener.onFilterClicked(filter)
        }
    }

    /**
     * Returns the first applied entry whose type equals the given type, e.g. type "brand" matches
     * an entry of type "brand"; a null type or a null list gives null.
     */
    private fun findApplied(type: String?, applied: List<Applied>?): Applied? {
        return applied?.find {
            type != null && it.type == type
        }
    }

    /**
     * Reached from AppliedFilterAdapter rows, which get this adapter as their listener in
     * onBindViewHolder.
     */
    override fun onItemClick(filterType: String, filterValue: String?) {
        filterListener.onFilterChanged(filterType, filterValue)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val item = items?.get(position) ?: return
        with (holder) {
            titleView.text = item.title

            // A null applied flag counts as not selected.
            val isSelected = item.applied ?: false
            // Clears what a previous bind of this holder may have shown.
            countView.text = ""
            valuesView.visibility = View.GONE
            valuesView.adapter = null
            // A selected filter with no matching entry in filters.applied keeps the cleared state
            // set just above.
            if (isSelected) {
                val applied = findApplied(item.type, filters.applied)
                applied?.let {
                    // Shows how many values are applied, e.g. an entry with three values shows
                    // "3".
                    countView.text = "${it.values?.size}"
                    valuesView.visibility = View.VISIBLE
                    valuesView.adapter = AppliedFilterAdapter(it, this@FilterAdapter)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.calvazo_filter_item_view, parent, false)
        return FilterViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    interface FilterChangeListener {
        fun onFilterChanged(filterType: String, filterValue: String?)
    }
}
