/*
 * A named list type for delivery state items. Each override only forwards to ArrayList, so
 * equality lookups, size and removal by index or element behave exactly as in the base list.
 */
package de.belvevel.lib.api.model.deliverystate

class DeliveryState : ArrayList<DeliveryStateItem>(){
    override fun contains(element: DeliveryStateItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: DeliveryStateItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DeliveryStateItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): DeliveryStateItem {
        return super.removeAt(index)
    }

    override fun remove(element: DeliveryStateItem): Boolean {
        return super.remove(element)
    }
}
