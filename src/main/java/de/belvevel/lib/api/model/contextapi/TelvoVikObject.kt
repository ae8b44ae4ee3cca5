/*
 * Immutable data holder for four required strings: home, faq, help and terms.
 */
package de.belvevel.lib.api.model.contextapi

data class TelvoVikObject(
    val home: String,
    val faq: String,
    val help: String,
    val terms: String
)
