/*
 * Middle and mobile images may be null, but their alt texts, the id and the link may not.
 */
package de.belvevel.lib.api.model.contentful

data class Slide(
    val middleImage: String?,
    val middleImageAltText: String,
    val mobileImage: String?,
    val mobileImageAltText: String,
    val analyticsId: String,
    val targetLink: String
)
