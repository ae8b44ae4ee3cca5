/*
 * Reads paging figures from JSON into a data class; docs_count is the only non-nullable field,
 * while the other three may be null.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Pagination(
    @JsonProperty("current_page") val current_page: Int?,
    @JsonProperty("docs_count") val docs_count: Int,
    @JsonProperty("page_size") val page_size: Int?,
    @JsonProperty("pages_count") val pages_count: Int?
)
