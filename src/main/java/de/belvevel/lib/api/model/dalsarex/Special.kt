/*
 * Node type used in Header.specials; its children and specials are untyped List<Any>, so their
 * elements carry no type-checked structure.
 */
package de.belvevel.lib.api.model.dalsarex

data class Special(
        val animalType: String,
        val children: List<Any>,
        val description: String,
        val extId: Int,
        val level: Int,
        val path: String,
        val pictureFile: String?,
        val specials: List<Any>,
        val title: String,
        val type: String,
        val whitespaceAfter: Int
)
