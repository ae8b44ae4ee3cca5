/*
 * Envelope holding one BannerModel under the property name model.
 */
package de.belvevel.lib.api.model.contentful

data class ContentfulBannerResponse(
    val model: BannerModel
)
