/*
 * Envelope holding one DiscountModel under the property name model.
 */
package de.belvevel.lib.api.model.contentful

data class ContentfulDiscountBannerResponse(
    val model: DiscountModel
)
