/*
 * Named category with its link, as listed on each Article.
 */
package de.belvevel.lib.api.model.shopmagazine

data class Category(
        val name: String,
        val url: String
)
