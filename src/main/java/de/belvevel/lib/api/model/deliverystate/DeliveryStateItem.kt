/*
 * Pairs an order string with its parcels, and Jackson skips unknown JSON fields instead of failing
 * on them.
 */
package de.belvevel.lib.api.model.deliverystate

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class DeliveryStateItem(
    @JsonProperty("order")
    val order: String,
    @JsonProperty("parcels")
    val parcels: List<Parcel>
)
