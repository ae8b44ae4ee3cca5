/*
 * Three non-null strings: an image, its alt text and a link target.
 */
package de.belvevel.lib.api.model.contentful

data class LeftSlide(
    val image: String,
    val imageAltText: String,
    val targetLink: String
)
