/*
 * Pairs two ProductRequestError values, one for the product and one for its feedback aggregate,
 * with a shop identifier string.
 */
package de.belvevel.lib.api.model.pdp.detail

data class ProductDetailRequestError(
    val product: ProductRequestError,

    val feedbackAggregate: ProductRequestError,

    val shopIdentifier: String
)
