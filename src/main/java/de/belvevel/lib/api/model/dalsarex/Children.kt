/*
 * Recursive tree node whose children and specials both hold further Children, so nesting has no
 * fixed depth; only pictureFile may be null.
 */
package de.belvevel.lib.api.model.dalsarex

data class Children(
        val children: List<Children>,
        val description: String,
        val extId: Int,
        val level: Int,
        val path: String,
        val pictureFile: String?,
        val specials: List<Children>,
        val title: String,
        val whitespaceAfter: Int
)
