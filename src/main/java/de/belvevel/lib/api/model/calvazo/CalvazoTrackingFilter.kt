/*
 * Pairs a name with a list of values; both properties stay reassignable.
 */
package de.belvevel.lib.api.model.calvazo

data class CalvazoTrackingFilter(var name:String,var values:List<String>)
