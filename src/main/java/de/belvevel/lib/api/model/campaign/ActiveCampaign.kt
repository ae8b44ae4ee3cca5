/*
 * Campaign record holding an ID, a brand, a discount, a validity window as plain strings, display
 * texts, images, a colour, a link and a coupon code.
 */
package de.belvevel.lib.api.model.campaign

import java.io.Serializable

/**
 * All property types are String or Int, so Java serialization of an instance needs nothing
 * further.
 */
data class ActiveCampaign(
    val campaignId: String,
    val brandName: String?,
    val discountValue: Int,
    val from: String,
    val until: String,
    val logo: String?,
    val backgroundImagePortrait: String?,
    val backgroundImageLandscape: String?,
    val backgroundCardColor: String?,
    val campaignTitleH1: String?,
    val campaignTitleH2: String?,
    val campaignDescriptionH3: String?,
    val couponTitleH1: String?,
    val couponDescription: String?,
    val generalInfoText: String,
    val ctaText: String?,
    val targetLink: String?,
    val couponCode: String,
    val locale: String
): Serializable
