package de.belvevel.lib.api.model.contextapi

/**
 * Only userNotifications has a default; flags, order and calvazoSearch must still be passed, even as
 * null.
 */
data class ContextConfig (
    val website: WebsiteObject,
    val search: SearchObject,
    val flags: FlagsObject?,
    val currency: CurrencyFormat,
    val services: ServicesObject,
    val order: OrderDeliveryState?,
    val userNotifications: List<UserNotificationsObject>? = null,
    val calvazoSearch: CalvazoSearch?
)
