/*
 * Holds the current search state for the whole process in a singleton: query, category, sort
 * order, filters and tag. Their setters are private, so changes go through setSearchParams,
 * applyFilters, updateFilter, clearFilters and reset. buildRequestParams turns this state into a
 * CalvazoRequestParams and serializes the filter map on the way. Java callers get both JvmName
 * getters such as query() and explicit getQuery() functions. getFilters returns the live map, so
 * edits made through it reach later requests.
 */
package search

import app.search.sort.SortParamsMapper
import de.belvevel.lib.api.api.params.CalvazoRequestParams
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity

object SearchFilters {

    @JvmStatic
    @get:JvmName("query")
    var query = ""
        private set
    @JvmStatic
    fun getQuery(): String = query
    @JvmStatic
    @get:JvmName("category")
    var category = ""
        private set
    @JvmStatic
    fun getCategory(): String = category
    @JvmStatic
    @get:JvmName("sortOrder")
    var sortOrder = SortParamsMapper.SortOption.SCORE.value
        private set
    @JvmStatic
    fun getSortOrder(): String = sortOrder
    @JvmStatic
    @get:JvmName("filters")
    var filters: MutableMap<String, MutableList<String>> = mutableMapOf()
        private set
    @JvmStatic
    fun getFilters(): MutableMap<String, MutableList<String>> = filters
    @JvmStatic
    @get:JvmName("tag")
    var tag = ""
        private set
    @JvmStatic
    fun getTag(): String = tag

    // Joins the selected values of one filter with ';'
    private fun joinFilterValues(values: List<String>): String {
        // Example: ["a", "b", "c"] gives "a;b;c", and an empty list gives "".
        var joined = ""
        for (value in values) {
            if (joined.isEmpty()) {
                joined = value
                continue
            }
            joined = joined + ";" + value
        }
        return joined
    }

    /**
     * Example: {brand=[x, y], size=[m]} gives "brand=x;y|size=m", and an empty map gives "". Entry
     * order follows the map's iteration order, which for mutableMapOf is insertion order.
     */
    fun serializeFilters(): String {
        var filter = ""
        for (data in this.filters.entries) {
            filter = if (filter.isEmpty()) {
                data.key + "=" + joinFilterValues(data.value)

            } else {
                filter + "|" + data.key + "=" + joinFilterValues(data.value)
            }
        }
        return filter
    }

    @JvmStatic
    fun buildRequestParams(): CalvazoRequestParams {
        return CalvazoRequestParams(
            query,
            serializeFilters(),
            category,
            sortOrder,
            tag
        )
    }

    /**
     * Resets query and sort order; clearFilters covers category, filters and tag, so every field
     * is reset.
     */
    private fun resetDefaults() {
        query = ""
        sortOrder = SortParamsMapper.SortOption.SCORE.value
        clearFilters()
    }

    fun clearFilters() {
        category = ""
        // A new map is assigned rather than the old one cleared, so a map obtained earlier through
        // getFilters keeps its entries.
        filters = mutableMapOf()
        tag = ""
    }

    fun reset() {
        resetDefaults()
        // Besides the search state, the suggestion response held by CalvazoResultActivity is
        // cleared.
        CalvazoResultActivity.setSuggestionResponse(null)
    }

    @JvmStatic
    fun updateFilter(isSelected: Boolean, filterType: String, filter: String) {
        if (filters.containsKey(filterType)) {
            if (isSelected) {
                var filtersList = filters[filterType]
                // Price filters keep a single value, so selecting one replaces the previous one:
                // ["10;20"] becomes ["20;30"]. Other types accumulate, and add does not check for
                // duplicates.
                if ((filterType == "current_price" || filterType == "price_per_kg") && filtersList != null && filtersList.isNotEmpty()) {
                    filtersList.clear()
                }
                filtersList?.add(filter)
            } else {
                val filtersList = filters[filterType]
                // Deselecting a value that is not present does nothing. Removing the last value
                // drops the key, so the map never keeps an empty list from this path.
                if (filtersList != null && filtersList.contains(filter)) {
                    filtersList.remove(filter)
                    if (filtersList.size == 0) {
                        filters.remove(filterType)
                    }
                }
            }
        } else if (isSelected) {
            // The first selected value of a type creates its list; deselecting a type with no
            // entry is ignored.
            val filtersList: MutableList<String> = mutableListOf()
            filtersList.add(filter)
            filters[filterType] = filtersList
        }
    }

    @JvmStatic
    fun setSearchParams(
        q: String = this.query,
        c: String = this.category,
        s: String = this.sortOrder,
        p: String = this.tag
    ) {
        // q is passed through QueryEncoder.encode before storing, so callers pass it unencoded;
        // the stored query, used when q is omitted, is kept as it is.
        SearchFilters.query = if (q === this.query) q else QueryEncoder.encode(q)
        SearchFilters.category = c
        SearchFilters.sortOrder = s
        SearchFilters.tag = p
    }

    /**
     * Starts a new search for query with this sort order (and pet type, if any): filters and
     * category of the previous search are dropped.
     */
    @JvmStatic
    fun applyFilters(query: String, sort: String = this.sortOrder, petType: String = "") {
        // This must run before setSearchParams, because the default c reads category at call time;
        // after clearing, that is the empty category.
        clearFilters()
        setSearchParams(query, s = sort, p = petType)
    }
}
