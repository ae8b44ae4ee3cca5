/*
 * Holds named route strings for screens and actions. Constructor values drive equals, copy and
 * toString, and the nullable vars can be reassigned after construction.
 */
package de.belvevel.lib.api.model.contextapi

data class PathsObject(
    val home: String,
    val search: String,
    val account: String,
    val bonusPoints: String,
    val cart: String,
    val reorder: String,
    val contact: String,
    val logout: String,
    val service: String,
    val passwordReminder: String,
    val register: String,
    val customerPictures: String,
    val stockReminder: String,
    val shippingCosts: String,
    val dataProtectionPrivacy: String,
    val newsletter: String?,
    val loginPaths: LoginPathsObject,
    var stampCard: String?,
    var voucher: String? = null,
    var telvoVik: TelvoVikObject? = null,
    var invitations: String? = null,
    var magazine: String? = null,
    var orderDetail: String? = null,
    var imprint: String? = null,
    var deleteAccount: String? = null,
    var reviewsDisclaimer: String? = null
) {
    /**
     * These body properties are outside the data class's equals, hashCode, copy and toString. Each
     * getter returns the stored value, or a fixed path when it is null, so setting null restores
     * it, e.g. "/checkout/preview".
     */
    var checkoutPreview: String? = null
        get() = field ?: "/checkout/preview"

    var checkoutFinish: String? = null
        get() = field ?: "/checkout/finish"

    var pictureUpload: String? = null
        get() = field ?: "/pictureupload"

    var emptyCart: String? = null
        get() = field ?: "/checkout/cartEmpty"

    var editPayment: String? = null
        get() = field ?: "/checkout/editpayment"

    var productReviewFeedbackForm: String? = null
        get() = field ?: "/feedback/form"

    /**
     * The same fallback applies here, so reads never yield null despite the nullable type.
     */
    var orderDelivery: String? = null
        get() = field ?: "/account/orders/delivery"
}
