/*
 * Pairs a title with a path that may be null.
 */
package de.belvevel.lib.model

data class TitleAndPath(
    val title: String,
    val path: String?
)
