/*
 * Envelope holding a Model, whose slides are Brand entries, under model.
 */
package de.belvevel.lib.api.model.contentful

data class ContentfulBrandsResponse(
    val model: Model
)
