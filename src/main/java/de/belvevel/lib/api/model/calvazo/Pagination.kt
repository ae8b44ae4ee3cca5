package de.belvevel.lib.api.model.calvazo

import k2.n_2
import k2.r_2

/**
 * docs_count alone is non-null, so it must always carry a value, while the paging fields may be
 * null.
 */
@n_2(ignoreUnknown = true)
data class Pagination(
    @r_2("current_page") val current_page: Int?,
    @r_2("docs_count") val docs_count: Int,
    @r_2("page_size") val page_size: Int?,
    @r_2("pages_count") val pages_count: Int?
)
