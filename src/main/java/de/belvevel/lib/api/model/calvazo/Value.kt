package de.belvevel.lib.api.model.calvazo

import k2.n_2
import k2.r_2

/**
 * value is a String, not a number, and every field, count included, may be null.
 */
@n_2(ignoreUnknown = true)
data class Value(
    @r_2("count") val count: Int?,
    @r_2("currency") val currency: String?,
    @r_2("currency_symbol") val currency_symbol: String?,
    @r_2("title") val title: String?,
    @r_2("value") val value: String?
)
