/*
 * Describes one parcel of an order as read by Jackson, which ignores unknown fields. Only
 * statusCode and splitOrder are non-nullable.
 */
package de.belvevel.lib.api.model.deliverystate

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown=true)
data class Parcel(
    @JsonProperty("outForDeliveryDate")
    val outForDeliveryDate: String?,
    @JsonProperty("parcelId")
    val parcelId: String?,
    @JsonProperty("productPicture")
    val productPicture: ProductPicture?,
    @JsonProperty("productTitle")
    val productTitle: String?,
    @JsonProperty("quantity")
    val quantity: Int?,
    @JsonProperty("remark")
    val remark: String?,
    @JsonProperty("statusCode")
    val statusCode: OrderStatus,
    @JsonProperty("successful")
    val successful: String?,
    @JsonProperty("splitOrder")
    var splitOrder: Boolean = false,
    @JsonProperty("orderId")
    var orderId:String?,
)
