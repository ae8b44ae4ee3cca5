/*
 * Lists each value of one applied filter as a clickable row and passes a tapped row's filter type
 * and value to the listener. The row count follows the values list, and binding reads the value at
 * the row index. The holder's click handler looks the value up again by the row's current layout
 * position.
 */
package app.filters.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Applied

class AppliedFilterAdapter(
    val selectedFilters: Applied,
    val listener: OnAppliedItemClickListener
) : RecyclerView.Adapter<AppliedFilterAdapter.AppliedViewHolder>() {


    override fun onBindViewHolder(holder: AppliedViewHolder, i: Int) {
        var value: String = ""
        // For rating filters the row shows the value, two spaces, then the filter title. For
        // example, value "4" and title "stars" give "4  stars".
        val isRating = selectedFilters.type == "rating"
        if (isRating) {
            var rating: String? = selectedFilters.title
            value = "${selectedFilters.values?.get(i)}  $rating"
            holder.valueText.text = value
        } else
            holder.valueText.text = selectedFilters.values?.get(i)
    }


    override fun onCreateViewHolder(parent: ViewGroup, i: Int): AppliedViewHolder {

        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_selected_item, parent, false)
        return AppliedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return selectedFilters.values?.size ?: 0
    }

    interface OnAppliedItemClickListener {
        fun onItemClick(type: String, value: String?)
    }

    inner class AppliedViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        init {
            view.setOnClickListener(this)
        }

        val valueText: TextView = view.findViewById(R.id.tv_selectedItem)

        /**
         * No callback fires when the filter type is null. The value passed is null when the values
         * list is null.
         */
        override fun onClick(view: View) {
            selectedFilters.type?.let {
                listener.onItemClick(it, selectedFilters.values?.get(layoutPosition))
            }
        }

    }
}
