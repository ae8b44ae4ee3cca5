/*
 * Carries an article id, a quantity and a voucher flag, and all three are required.
 */
package de.belvevel.lib.api.api.params

data class CartApiBody(
        var articleId: Int,
        var quantity: Int,
        var voucherApplied: Boolean,
)
