/*
 * Wraps exactly one non-null TwinTeaserModel in a property named model.
 */
package de.belvevel.lib.api.model.contentful

data class TwinTeaserResponse(val model: TwinTeaserModel)
