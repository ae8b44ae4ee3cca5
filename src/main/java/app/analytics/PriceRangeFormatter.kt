package app.analytics

/**
 * Names a price filter for tracking: the filter key ("current_price", "price_per_kg") under which
 * the given range values are stored in the applied filters. Empty when no key holds them.
 */
object PriceRangeFormatter {

    @JvmStatic
    fun format(filters: Map<String, List<String>>, range: List<String>): String {
        for ((key, values) in filters) {
            if (values === range || values == range) {
                return key
            }
        }
        return ""
    }
}
