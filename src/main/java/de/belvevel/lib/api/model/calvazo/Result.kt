package de.belvevel.lib.api.model.calvazo

import k2.n_2
import k2.r_2

/**
 * Data class equality compares every field, score included, so the same product with two scores is
 * unequal. product_review_average is an Int and holds only whole values.
 */
@n_2(ignoreUnknown = true)
data class Result(
    @r_2("articles") val articles: List<Article>?,
    @r_2("brand") val brand: List<String>?,
    @r_2("delivery_date_max") val delivery_date_max: Int?,
    @r_2("delivery_date_min") val delivery_date_min: Int?,
    @r_2("is_new") val is_new: Boolean?,
    @r_2("is_promotion") val is_promotion: Boolean?,
    @r_2("name") val name: String?,
    @r_2("overlay_text") val overlay_text: String?,
    @r_2("path") val path: String?,
    @r_2("picture") val picture: String?,
    @r_2("picture_count") val picture_count: Int?,
    @r_2("product_id") val product_id: Int?,
    @r_2("product_review_average") val product_review_average: Int?,
    @r_2("product_review_count") val product_review_count: Int?,
    @r_2("score") val score: Double?,
    @r_2("shop_identifier") val shop_identifier: Int?,
    @r_2("summary") val summary: String?
)
