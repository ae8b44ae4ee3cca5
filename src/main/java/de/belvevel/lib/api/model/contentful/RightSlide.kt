/*
 * Immutable holder of an image string, its alt text and a target link.
 */
package de.belvevel.lib.api.model.contentful

data class RightSlide(
    val image: String,
    val imageAltText: String,
    val targetLink: String
)
