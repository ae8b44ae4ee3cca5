/*
 * Request body with an optional user id and a mutable list of product view records, each
 * serialized under snake_case keys.
 */
package de.belvevel.lib.api.model.zootopiatracking

import com.google.gson.annotations.SerializedName

data class RecentlyViewedTrackingBody(
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("product_ids")
    val productIds: MutableList<ProductTracking>
)
