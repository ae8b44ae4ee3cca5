/*
 * Maps sort option values to on-screen labels and list positions for a four-entry sort choice.
 * Both lookups scan CALVAZO_SORT_OPTIONS for a matching value and fall back to the first entry.
 */
package de.belvevel.lib.model

import android.content.Context
import de.bitiba.R
import app.search.sort.SortParamsMapper

object SortOrderConstants {

    /**
     * The four options offered. The labels in getDisplayString follow this same order: score,
     * rating, ascending price, descending price.
     */
    val CALVAZO_SORT_OPTIONS = arrayOf(SortParamsMapper.SortOption.SCORE, SortParamsMapper.SortOption.RATING, SortParamsMapper.SortOption.PRICE_ASC, SortParamsMapper.SortOption.PRICE_DESC)

    /**
     * Resolves the strings from the context on each call.
     */
    fun getDisplayString(context: Context):Array<String>{
        val collection: Collection<String> = listOf(context.getString(R.string.search_sort_order_score),
                context.getString(R.string.search_sort_order_reviews),
                context.getString(R.string.search_sort_order_price),
                context.getString(R.string.search_sort_order_price_descending))
        return collection.toTypedArray()
    }

    fun getSelectedSortResource(context: Context, sortOption: String): String{
            for (option in CALVAZO_SORT_OPTIONS) {
                if (option.value == sortOption) {
                    // Indexes by the enum ordinal, not by position in CALVAZO_SORT_OPTIONS, so
                    // labels must follow SortOption declaration order.
                    return getDisplayString(context)[option.ordinal]
                }
            }
        // An unknown or unmatched value gets the first label.
        return  getDisplayString(context)[0]
        }

    /**
     * Returns the matching option's ordinal as the selected index, or 0 when nothing matches.
     */
    fun getSelectedSortingPosition(sortOption: String): Int{
        for (option in CALVAZO_SORT_OPTIONS) {
            if (option.value == sortOption) {
                return option.ordinal

            }
        }
        return 0
    }
}
