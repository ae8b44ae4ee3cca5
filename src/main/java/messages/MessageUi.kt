package messages

/**
 * One message row of the cart's message list: its type ("ERROR", "SUCCESS", "INFO" or "UNDO"
 * picks the styling), the key it is tracked under, the text shown, the label of its action
 * button, and the coupon code an INFO message offers to apply ("" or null: none).
 */
data class MessageUi(
    val messageType: String,
    val messageKey: String,
    val translatedMessage: String,
    val buttonText: String,
    val couponCode: String?
)
