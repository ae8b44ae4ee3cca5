/*
 * Wraps the list of Slide values that ContentfulBannerResponse carries as its model.
 */
package de.belvevel.lib.api.model.contentful

data class BannerModel(
    val slides: List<Slide>
)
