/*
 * Top-level node whose children nest as recursive Children, while specials use the separate
 * Special type; animalType and pictureFile may be null.
 */
package de.belvevel.lib.api.model.dalsarex

data class Header(
        val animalType: String?,
        val children: List<Children>,
        val description: String,
        val extId: Int,
        val level: Int,
        val path: String,
        val pictureFile: String?,
        val specials: List<Special>,
        val title: String,
        val type: String,
        val whitespaceAfter: Int
)
