/*
 * Picks an article's price field by the category named in its price type: value for standard,
 * valueSet for sets, and reducedValue for every other listed category.
 */
package app.product

import de.belvevel.lib.api.model.pdp.detail.Article
import de.belvevel.lib.presentation.pdp.tabs.detail.ArticleCategory

fun Article.getArticlePrice(): Double? {
    return when (ArticleCategory.valueOf(this.price.type)) {
        ArticleCategory.STANDARD -> this.price.value
        ArticleCategory.SET -> this.price.valueSet
        ArticleCategory.SUPPLIER_REDUCED,
        ArticleCategory.META_REDUCED,
        ArticleCategory.OTHER_REDUCED,
        ArticleCategory.MEGAPACK_REDUCED,
        ArticleCategory.META_STANDARD -> this.price.reducedValue
    }
}
