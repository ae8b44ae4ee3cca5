/*
 * Holds one reorderable row, built by ReorderVariantPresenter.buildVariantList and shared by both
 * adapters. It has value equality over all nine constructor properties.
 */
package app.cart.variants

import de.belvevel.lib.api.model.pdp.detail.Article

/**
 * A plain class with hand-written equals, hashCode and toString, all covering the same nine
 * properties.
 */
class VariantData(
    val productId: String,
    val productPath: String,
    val productTitle: String,
    val productImage: String,
    val variantRating: Float,
    val amountRating: Int,
    val variantPrice: Double,
    val articleId: Int,
    val article: Article
) {
    /** The product's average rating (variantRating), as TrackingParamsBuilder and the adapter read it. */
    val rating: Float get() = variantRating

    /** The article's price (variantPrice). */
    val price: Double get() = variantPrice

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VariantData) return false

        if (productId != other.productId) return false
        if (productPath != other.productPath) return false
        if (productTitle != other.productTitle) return false
        if (productImage != other.productImage) return false
        // Float and Double are compared with compareTo, so NaN equals NaN and 0.0 differs from
        // -0.0, which matches the hashCode values used below.
        if (variantRating.compareTo(other.variantRating) != 0) return false
        if (amountRating != other.amountRating) return false
        if (variantPrice.compareTo(other.variantPrice) != 0) return false
        if (articleId != other.articleId) return false
        if (article != other.article) return false

        return true
    }

    /**
     * Mixes the fields in the same order as equals with multiplier 31, so equal objects get equal
     * hashes; the Int fields are added directly.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + productPath.hashCode()
        result = 31 * result + productTitle.hashCode()
        result = 31 * result + productImage.hashCode()
        result = 31 * result + variantRating.hashCode()
        result = 31 * result + amountRating
        result = 31 * result + variantPrice.hashCode()
        result = 31 * result + articleId
        result = 31 * result + article.hashCode()
        return result
    }

    /**
     * Prints every constructor property, including the nested article; rating and price are left
     * out because they only mirror variantRating and variantPrice.
     */
    override fun toString(): String {
        return "VariantData(" +
                "productId=$productId, " +
                "productPath=$productPath, " +
                "productTitle=$productTitle, " +
                "productImage=$productImage, " +
                "variantRating=$variantRating, " +
                "amountRating=$amountRating, " +
                "variantPrice=$variantPrice, " +
                "articleId=$articleId, " +
                "article=$article" +
                ")"
    }
}
