/*
 * Three non-null strings: a logo image, its alt text and a link target.
 */
package de.belvevel.lib.api.model.contentful

data class Brand(

    val brandLogoImage: String,
    val brandLogoImageAltText: String,
    val targetLink: String

)
