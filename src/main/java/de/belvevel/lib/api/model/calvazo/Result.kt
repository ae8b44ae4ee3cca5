/*
 * Maps one product hit from a JSON reply, carrying naming, media, review, delivery and flag fields
 * plus a nested list of Article entries; every property is nullable, so partial documents still
 * deserialize.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Result(
    @JsonProperty("articles") val articles: List<Article>?,
    @JsonProperty("brand") val brand: List<String>?,
    @JsonProperty("delivery_date_max") val delivery_date_max: Int?,
    @JsonProperty("delivery_date_min") val delivery_date_min: Int?,
    @JsonProperty("is_new") val is_new: Boolean?,
    @JsonProperty("is_promotion") val is_promotion: Boolean?,
    @JsonProperty("name") val name: String?,
    @JsonProperty("overlay_text") val overlay_text: String?,
    @JsonProperty("path") val path: String?,
    @JsonProperty("picture") val picture: String?,
    @JsonProperty("picture_count") val picture_count: Int?,
    @JsonProperty("product_id") val product_id: Int?,
    @JsonProperty("product_review_average") val product_review_average: Int?,
    @JsonProperty("product_review_count") val product_review_count: Int?,
    @JsonProperty("score") val score: Double?,
    @JsonProperty("shop_identifier") val shop_identifier: Int?,
    @JsonProperty("summary") val summary: String?
)
