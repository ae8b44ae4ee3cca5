/*
 * Response wrapper pairing the article list with the success flag sent alongside it.
 */
package de.belvevel.lib.api.model.shopmagazine

data class ShopMagazineResponse(
        val articles: List<Article>,
        val success: Boolean
)
