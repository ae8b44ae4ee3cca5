/*
 * Holds six optional string settings, and any of them may be null, so callers must check each
 * before use.
 */
package de.belvevel.lib.api.model.contextapi

data class ContentfulServiceInfo(
    val brandCarousel: String?,
    val bannerCarousel: String?,
    val bannerCarouselBasePath: String?,
    val twinTeaser: String?,
    val discountBanner: String?,
    val appCampaign: String?
)
