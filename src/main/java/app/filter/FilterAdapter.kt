/*
 * Binds one AllFilters group to a RecyclerView of checkboxes, one per entry in filter.values, each
 * labelled with its title and count. A box starts checked when the group is marked applied and the
 * applied values of the same type, stored in CalvazoResultActivity's last response, contain that
 * row's value. Taps are passed back with the row's Value to the OnFilterClickListener, which
 * FilterPresenter implements.
 */
package app.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import de.belvevel.lib.api.model.calvazo.Applied
import de.belvevel.lib.api.model.calvazo.Value
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity

class FilterAdapter(
    val filter: AllFilters,
    val listener: OnFilterClickListener
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * Returns the first Applied whose type equals type, or null when the list is null, type is
     * null or nothing matches. For type "brand" and applied types [color, brand], it returns the
     * brand entry.
     */
    private fun findAppliedFilter(
        type: String?,
        appliedFilters: List<Applied>?
    ): Applied? {
        if (appliedFilters != null) {
            for (applied in appliedFilters) {
                if (type != null && applied.type == type) {
                    return applied
                }
            }
        }
        return null // applied filter not found
    }

    override fun onBindViewHolder(
        holder: FilterViewHolder,
        position: Int
    ) {
        val value = filter.values?.get(position)
        // A title "Dry" with count 12 gives the label "Dry (12)".
        val text = value?.title.toString() + " (" + value?.count + ")"

        // clear the state a recycled holder may still carry
        holder.checkBox.isChecked = false
        // For a row whose value is "x", the box is checked only if filter.applied is true and the
        // matching Applied's values include "x".
        if (filter.applied == true) {
            // applied filter found if not null
            findAppliedFilter(
                filter.type,
                CalvazoResultActivity.getCalvazoResponse()?.filters?.applied
            )?.let { applied ->
                applied.values?.forEach { id: String? ->
                    if (id == value?.value) {
                        holder.checkBox.isChecked = true
                    }
                }
            }
        }
        holder.checkBox.text = text
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FilterViewHolder {
        val view =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calvazo_dynamic_filter_item_view, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        // This equals the size of values, so every bound position indexes inside that list; a null
        // list gives no rows.
        return this.filter.values?.size ?: 0
    }

    inner class FilterViewHolder(view: View) :
        RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val checkBox: CheckBox = view.findViewById(R.id.check_dynamicFilterItem)
        init {
            checkBox.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The listener is set only on the checkbox, so the clicked view is that box.
            // CompoundButton toggles the box before calling onClick, so isChecked holds the new
            // state.
            val checkBox = view as CheckBox
            filter.values?.get(this.getLayoutPosition())?.let { value ->
                    listener.onFilterChecked(checkBox.isChecked, value)
                }
        }
    }

    interface OnFilterClickListener {
        fun onFilterChecked(
            checked: Boolean,
            value: Value
        )
    }
}
