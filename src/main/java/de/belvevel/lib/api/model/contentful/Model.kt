/*
 * Holds the list of Brand entries that ContentfulBrandsResponse wraps.
 */
package de.belvevel.lib.api.model.contentful

data class Model(
    val slides: List<Brand>
)
