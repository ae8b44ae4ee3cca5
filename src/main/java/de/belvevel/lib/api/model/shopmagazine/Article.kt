/*
 * Magazine article entry with its title, excerpt, link, two image URLs and categories.
 */
package de.belvevel.lib.api.model.shopmagazine

data class Article(
        val categories: List<Category>,
        val excerpt: String,
        val imageUrl: String,
        val imageUrl2x: String,
        val title: String,
        val url: String
)
