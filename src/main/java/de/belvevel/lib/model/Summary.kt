/*
 * Holds one grand_total amount as a Double, compared by value.
 */
package de.belvevel.lib.model

data class Summary(val grand_total: Double)
