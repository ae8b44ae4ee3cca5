package app.search.sort

import de.belvevel.lib.api.api.params.CalvazoSortParams

/**
 * Maps UI sort options to the internal Calvazo sort query parameters.
 *
 * The Calvazo API uses `o` (order) and `d` (direction) parameters for sorting.
 */
object SortParamsMapper {

    /**
     * Represents the available sort options in the search UI.
     *
     * @param value The sort key sent to the API
     */
    enum class SortOption(val value: String) {
        SCORE("score"),
        RATING("rating"),
        /**
         * The combined value is matched exactly in toSortParams and split into `current_price`
         * plus `asc`.
         */
        PRICE_ASC("current_price_asc"),
        PRICE_DESC("current_price_desc");

        companion object
    }

    /**
     * Converts a [SortOption] value to [CalvazoSortParams] for the API `o` and `d` parameters.
     *
     * - [SortOption.SCORE]: `o = "score"`, no direction
     * - [SortOption.RATING]: `o = "rating"`, no direction
     * - [SortOption.PRICE_ASC]: `o = "current_price"`, `d = "asc"`
     * - [SortOption.PRICE_DESC]: `o = "current_price"`, `d = "desc"`
     *
     * For custom options not in the enum, the sort value is passed directly as `o`
     * with no direction.
     *
     * @param sortOrder The sort order value to map
     * @return [CalvazoSortParams] with the mapped `o` and `d` values
     */
    fun toSortParams(sortOrder: String): CalvazoSortParams {
        // Matching is exact string equality on the enum values. For example, "current_price_desc"
        // gives o = "current_price" and d = "desc", while "score", "rating" or any other string
        // becomes `o` as is, with no direction.
        return when (sortOrder) {
            SortOption.PRICE_DESC.value -> CalvazoSortParams(
                sort = "current_price",
                sortDirection = "desc"
            )
            SortOption.PRICE_ASC.value -> CalvazoSortParams(
                sort = "current_price",
                sortDirection = "asc"
            )
            else -> CalvazoSortParams(sort = sortOrder)
        }
    }
}
