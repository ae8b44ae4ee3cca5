package api

/**
 * Customer group of the teaser request; value is sent as the customer-group query parameter.
 */
enum class CustomerGroup(val value: String) {
    GUEST("guest"),
    NEW_CUSTOMER("new"),
    EXISTING_CUSTOMER("existing"),
}
