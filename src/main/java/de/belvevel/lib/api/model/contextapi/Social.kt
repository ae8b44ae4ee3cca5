/*
 * Holds four optional social links; each is null until assigned.
 */
package de.belvevel.lib.api.model.contextapi

/**
 * Every property defaults to null, so Social() constructs an empty instance.
 */
data class Social(
        var instagram: String? = null,
        var facebook: String? = null,
        var twitter: String? = null,
        var youtube: String? = null
) {
}
