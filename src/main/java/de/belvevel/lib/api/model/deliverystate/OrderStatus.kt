package de.belvevel.lib.api.model.deliverystate

/**
 * The delivery states a parcel passes through; the JSON form of each is its name.
 */
enum class OrderStatus : HasValue {
    ORDER_RECEIVED,
    DISPATCHED,
    OUT_FOR_DELIVERY,
    DELIVERED_TO_CUSTOMER,
    CANCELED;

    override fun getValue(): String = name
}
