/*
 * Shows the values of a single filter type as rows with a rating bar, a count and a checkbox, and
 * passes checkbox clicks to an OnFilterClickListener. Rows are read by position from
 * filters.values. Checked state is recomputed on every bind from the response held statically by
 * CalvazoResultActivity, so that response must already be current when rows rebind.
 */
package calvazo.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import de.belvevel.lib.api.model.calvazo.Applied
import de.belvevel.lib.api.model.calvazo.Value
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity

/**
 * Lists the values of one filter type. Checkboxes are pre-checked from the applied filters of the
 * response stored in CalvazoResultActivity.
 */
class FilterAdapter(val filters: AllFilters, val listener: OnFilterClickListener) :
    RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val value: Value? = this.filters.values?.get(position)
        value?.value?.let {
            // The value string is read as a whole number of stars. For example, "4" gives four
            // stars, while "0" or a negative value leaves the bar empty.
            if (it.toInt() > 0) {
                holder.ratingBar.rating = it.toFloat()
            } else {
                holder.ratingBar.rating = 0f
            }
        }
        holder.countText.text = "(" + value?.count + ")"
        // A box is checked only when its value string equals one in the applied entry of the same
        // type. Otherwise it is unchecked.
        holder.checkBox.setChecked(false)
        // applied is a nullable flag. Only an explicit true triggers the lookup, so null behaves
        // like false.
        if (this.filters.applied == true) {
            val values: List<String?>? =
                findApplied(
                    this.filters.type, CalvazoResultActivity.getCalvazoResponse()?.filters?.applied
                )?.values
            values?.forEach { `val`: String? ->
                if (`val` == value?.value) {
                    holder.checkBox.setChecked(true)
                }
            }
        }
    }

    /**
     * Returns the first applied entry whose type equals the given type. A null type or a null list
     * yields null, which leaves the box unchecked.
     */
    private fun findApplied(type: String?, applied: List<Applied>?): Applied? {
        if (applied != null) {
            for (appl in applied) {
                if (type != null && appl.type == type) {
                    return appl
                }
            }
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.calvazo_review_filter_item, parent, false
        )
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filters.values?.size ?: 0
    }

    inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val ratingBar: RatingBar
        val countText: TextView
        val checkBox: CheckBox

        init {
            ratingBar = view.findViewById(R.id.ratingBar_filter)
            countText = view.findViewById(R.id.tv_totalReviews)
            checkBox = view.findViewById(R.id.checkBox_review)
            checkBox.setOnClickListener(this)
        }

        /**
         * The checkbox has already toggled when this runs, so isChecked is the new state. The
         * layout position selects the matching value.
         */
        override fun onClick(view: View) {
            val filter: Value? = filters.values?.get(getLayoutPosition())
            if (filter != null) {
                listener.onFilterChecked((view as CheckBox).isChecked(), filter)
            }
        }
    }

    interface OnFilterClickListener {
        fun onFilterChecked(isChecked: Boolean, filter: Value)
    }
}
