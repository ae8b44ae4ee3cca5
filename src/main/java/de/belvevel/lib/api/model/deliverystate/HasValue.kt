/*
 * Gives a type a string value, which EnumByValueAdapter reads and writes as JSON.
 */
package de.belvevel.lib.api.model.deliverystate

interface HasValue {
    fun getValue(): String
}
