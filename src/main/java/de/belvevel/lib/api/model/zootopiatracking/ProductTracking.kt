/*
 * Records one viewed product id with its view time, using Gson names in snake_case.
 */
package de.belvevel.lib.api.model.zootopiatracking

import com.google.gson.annotations.SerializedName

data class ProductTracking(
    @SerializedName("product_id")
    val productId: Int,
    @SerializedName("viewed_time")
    val viewedTime: Long)
