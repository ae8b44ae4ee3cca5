/*
 * Shows one range-slider row per filter whose type is current_price or price_per_kg, and reports
 * the chosen range to a listener when a touch on a slider ends. Binding sets the title, colours
 * and touch listener first. It then takes the slider bounds and thumbs from the filter's first two
 * values. If the filter is marked applied, bindSlider overwrites the thumbs with the matching
 * applied values. Every position indexes priceFilters, not filters.all, so onBindViewHolder,
 * getItem and getItemCount must all read that filtered list.
 */
package app.filters.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.slider.RangeSlider

import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import de.belvevel.lib.api.model.calvazo.Applied
import de.belvevel.lib.api.model.calvazo.Filters

import java.math.RoundingMode
import java.text.DecimalFormat

class PriceFilterAdapter(
    private val filters: Filters,
    val listener: OnRangeChangeListener
) : RecyclerView.Adapter<PriceFilterAdapter.PriceViewHolder>() {

    interface OnRangeChangeListener {
        fun onRangeChanged(minValue: String, maxValue: String, type: String?)
    }

    // Only price-type filters are shown as range sliders
    val priceFilters: List<AllFilters>? =
        filters.all?.filter { it.type == "current_price" || it.type == "price_per_kg" }

    /**
     * Returns the first applied entry with an equal type. A null type matches nothing, and a null
     * list gives null.
     */
    private fun findApplied(type: String?, list: List<Applied>?) =
        list?.find { type != null && it.type == type }

    private fun bindSlider(
        values: List<String>,
        holder: PriceViewHolder,
        priceUnit: String,
        valueFrom: String,
        valueTo: String
    ) {
        // Every string must parse as a float and values needs at least two entries, or this
        // throws. The labels always show the applied values, but the thumbs use them only when
        // both lie within the bounds. For example, bounds 1 to 50 with applied 5 and 60 put the
        // thumbs at 1 and 50.
        holder.slider.valueFrom = valueFrom.toFloat()
        holder.slider.valueTo = valueTo.toFloat()
        holder.minValueView.text = String.format("${values[0]}$priceUnit")
        holder.maxValueView.text = String.format("${values[1]}$priceUnit")
        val minValue = values[0].toFloat()
        val maxValue = values[1].toFloat()
        if (minValue >= valueFrom.toFloat() && maxValue <= valueTo.toFloat()) holder.slider.setValues(
            minValue,
            maxValue
        ) else holder.slider.setValues(
            valueFrom.toFloat(),
            valueTo.toFloat()
        )
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PriceViewHolder, position: Int) {

        val title = priceFilters?.get(position)?.title ?: ""
        holder.titleView.text = title

        holder.slider.haloTintList =
            holder.slider.context.getColorStateList(R.color.app_primary_ultralight)
        holder.slider.trackActiveTintList =
            holder.slider.context.getColorStateList(R.color.app_primary_light)
        // A recycled holder would otherwise keep listeners from earlier binds, and one drag would
        // report through several rows' callbacks and positions.
        holder.slider.clearOnSliderTouchListeners()
        holder.slider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) {}
            override fun onStopTrackingTouch(slider: RangeSlider) {
                // The pattern #.## with CEILING rounds up to at most two decimals. For example,
                // 12.341 becomes 12.35 and 12.0 becomes 12. Separators follow the default locale,
                // and the same strings go to the labels and the listener.
                var df = DecimalFormat("#.##")
                df.roundingMode = RoundingMode.CEILING
                val currency =
                    "${priceFilters?.get(position)?.values?.get(0)?.currency_symbol}"
                holder.minValueView.text =
                    String.format("${df.format(slider.values[0])} $currency")
                holder.maxValueView.text =
                    String.format("${df.format(slider.values[1])} $currency")
                listener.onRangeChanged(
                    df.format(slider.values[0]),
                    df.format(slider.values[1]),
                    priceFilters?.get(position)?.type
                )
            }
        })
        priceFilters?.get(position)?.values?.let {

            // The first two values are read as the lower and upper bound, so fewer than two
            // entries throws here. Nothing below runs when the first value has no currency symbol.
            val valueFrom = it[0].value
            val valueTo = it[1].value
            it[0].currency_symbol?.let { currency ->
                val from = valueFrom?.toFloatOrNull() ?: 0f
                val to = valueTo?.toFloatOrNull() ?: 0f
                // The slider throws when drawn unless valueFrom < valueTo, so then it keeps its bounds.
                if (from < to) {
                    holder.slider.valueFrom = from
                    holder.slider.valueTo = to
                }
                holder.minValueView.text = String.format("$valueFrom$currency")
                holder.maxValueView.text = String.format("$valueTo$currency")
                // The thumbs start at the bounds themselves, so a filter that is not applied shows
                // its full range.
                if (valueFrom != null && valueTo != null && valueFrom.length > 0 && valueTo.length > 0) holder.slider.setValues(
                    valueFrom.toFloat(),
                    valueTo.toFloat()
                )
            }
        }
        // For an applied filter, the matching applied values replace the thumbs set above, but
        // only when both bounds are non-empty.
        if (priceFilters?.get(position)?.applied == true) findApplied(
            getItem(position)?.type,
            filters.applied
        )?.let { applied ->
            getItem(position)?.values?.let { filterValues ->
                val valueFrom = filterValues[0].value
                val valueTo = filterValues[1].value
                applied.values?.let { values ->
                    if (!valueFrom.isNullOrEmpty() && !valueTo.isNullOrEmpty()) {
                        // The unit falls back to empty when the first value has no currency
                        // symbol, so the labels then show bare numbers.
                        var priceUnit = getItem(position)?.values?.get(0)?.currency_symbol ?: ""
                        bindSlider(values, holder, priceUnit, valueFrom, valueTo)
                    }
                }
            }
        }
    }

    private fun getItem(position: Int) = priceFilters?.get(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.calvazo_price_filters_item, parent, false)
        return (PriceViewHolder(view))
    }

    override fun getItemCount() = priceFilters?.size ?: 0

    inner class PriceViewHolder(sliderView: View) : RecyclerView.ViewHolder(sliderView) {
        val titleView: TextView = sliderView.findViewById(R.id.section_header_title)
        val minValueView: TextView = sliderView.findViewById(R.id.minValue)
        val maxValueView: TextView = sliderView.findViewById(R.id.maxValue)
        val slider: RangeSlider = sliderView.findViewById(R.id.price_slider)
    }
}
