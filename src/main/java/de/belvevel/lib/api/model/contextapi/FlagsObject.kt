/*
 * Holds one nullable PdpObject, under the name pdp, as its only field.
 */
package de.belvevel.lib.api.model.contextapi

data class FlagsObject(val pdp: PdpObject?)
