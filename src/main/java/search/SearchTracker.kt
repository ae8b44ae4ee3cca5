/*
 * Builds analytics parameter maps for searches in one HashMap shared across calls. getSearchParams
 * fills it from SearchFilters state and the current Calvazo response. trackSearchResult overwrites
 * keyword, type and result count with the passed values and may add product and redirect entries.
 * The same map object is returned each time, so keys from an earlier call stay until overwritten,
 * and holders of the returned map see later changes.
 */
package search

import android.text.Html
import app.analytics.PriceRangeFormatter
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import java.util.HashMap
import java.util.Locale

object SearchTracker {
    @JvmStatic
    @get:JvmName("searchType") @set:JvmName("searchType")
    var searchType: String = SearchType.NORMAL.label
    @JvmStatic
    @get:JvmName("searchSubtype") @set:JvmName("searchSubtype")
    var searchSubtype: String = ""
    @JvmStatic
    @get:JvmName("keyword") @set:JvmName("keyword")
    var keyword: String = ""

    @JvmStatic
    fun getSearchType(): String = searchType
    @JvmStatic
    fun setSearchType(type: String) { searchType = type }
    @JvmStatic
    fun getSearchSubtype(): String = searchSubtype
    @JvmStatic
    fun setSearchSubtype(subtype: String) { searchSubtype = subtype }
    @JvmStatic
    fun setKeyword(value: String) { keyword = value }
    /**
     * Shared and returned as is by both builders; entries are never removed.
     */
    private val searchParams: HashMap<String, String> = HashMap()

    @JvmStatic
    fun getSearchParams(): HashMap<String, String> {
        searchParams["app.sorting"] = SearchFilters.sortOrder
        // Taken from the docs_count of the current response's pagination; "0" when the response,
        // the pagination or the count is null.
        searchParams["app.search_result.nb_result"] =
            CalvazoResultActivity.getCalvazoResponse()?.pagination?.docs_count?.toString() ?: "0"
        searchParams["app.search_result.search_type"] = searchType
        searchParams["app.search_result.search_subtype"] = getTrackingSubtype()
        // A category search reports the separately stored keyword when one is set; every other
        // case reports the current query.
        if (searchType == SearchType.CATEGORY.label && keyword.isNotEmpty()) {
            searchParams["app.search_result.keyword"] = keyword
        } else {
            searchParams["app.search_result.keyword"] = SearchFilters.query
        }

        var filter = ""
        val filters = SearchFilters.filters
        if (filters.isNotEmpty()) {
            for (entry in filters.entries) {
                // Entries are joined with '|', and list values print with List.toString, e.g.
                // "brand=[x, y]|category=[dogs]".
                if (filter.isNotEmpty()) filter += "|"
                filter += if (entry.key.equals("category")) {
                    "category" + "=" + entry.value.toString()
                } else if (entry.key.equals("current_price") || entry.key.equals("price_per_kg")) {
                    // price filters are stored as "min;max"
                    PriceRangeFormatter.format(filters, entry.value) + "=[" + entry.value[0].split(";")[0] + " TO " + entry.value[0].split(
                        ";"
                    )[1] + "]"
                } else {
                    entry.key + "=" + entry.value
                }
            }
        } else if (searchType == SearchType.SORT.name) {
            // With no filters, "Empty" is reported in either branch.
            filter = "Empty"
        } else {
            filter = "Empty"
        }

        searchParams["app.search_result.filters"] = filter
        // This counts filter types, not selected values: {brand=[x, y]} gives "1".
        searchParams["app.search_result.nb_filters"] = filters.size.toString()
        return searchParams
    }

    @JvmStatic
    fun getTrackingSubtype(): String {
        var subType = ""
        // Example: a category search for "dogs" gives "navigation>dogs". Types other than category
        // and typed give "".
        if (searchType == SearchType.CATEGORY.label) {
            subType = "navigation>" + SearchFilters.query
        } else if (searchType == SearchType.TYPED.label) {
            subType = "hard code-typed"
        }
        return subType
    }

    fun trackSearchResult(searchText: String, productId: String, numberOfResults: Int): HashMap<String, String> {
        // Decodes HTML entities and drops tags from the search text before it is reported.
        searchParams["app.search_result.keyword"] = Html.fromHtml(searchText).toString()
        // Lowercased here, while getSearchParams stores the type unchanged.
        searchParams["app.search_result.search_type"] = searchType.lowercase(Locale.ROOT)
        // An empty subtype leaves any earlier subtype entry in the shared map.
        if (searchSubtype.isNotEmpty())
            searchParams["app.search_result.search_subtype"] = searchSubtype

        // Only a "product" subtype with an id adds this entry: id 123 gives ";123;;;;".
        if (searchSubtype == SearchScope.PRODUCT.name.lowercase(Locale.ROOT) && productId.isNotEmpty()) {
            searchParams["&&product"] = ";{pid};;;;".replace("{pid}", productId)
        }

        searchParams["app.search_result.nb_result"] = numberOfResults.toString()

        // When filters are present, the filter entries are not touched here, so values from an
        // earlier getSearchParams call remain.
        if (SearchFilters.filters.isEmpty()) {
            searchParams["app.search_result.filters"] = "Empty"
            searchParams["app.search_result.nb_filters"] = "0"
        }

        // The redirect flag is only ever set to "true" and is never removed, so it stays for later
        // calls.
        if (CalvazoResultActivity.getSuggestionResponse()?.redirect_uri != null) {
            searchParams["app.search_result.redirect"] = "true"
        }
        return searchParams
    }

    /**
     * The labels are the strings sent in tracking. The property getter is renamed to labelValue so
     * that it does not clash with getLabel(), and label() and getLabel() both return the same
     * value.
     */
    enum class SearchType(@get:JvmName("labelValue") val label: String) {
        NORMAL("normal"),
        VOICE("voice"),
        RECENT("recent"),
        PRIVATE_LABEL("private_label"),
        AUTO_SUGGEST("auto_suggest"),
        SORT("sort"),
        BARCODE("barcode"),
        FILTER("filter"),
        DEEP_LINK("deep_link"),
        CATEGORY("category"),
        TYPED("typed");

        fun label(): String = label
        fun getLabel(): String = label
    }

    enum class SearchScope(@get:JvmName("labelValue") val label: String) {
        CATEGORY("category"),
        PRODUCT("product"),
        SERVICES("services");

        fun label(): String = label
        fun getLabel(): String = label
    }

}
