/*
 * Pairs one left slide with one right slide, and neither may be null.
 */
package de.belvevel.lib.api.model.contentful

data class TwinTeaserModel(
    val leftSlide: LeftSlide,
    val rightSlide: RightSlide
)
