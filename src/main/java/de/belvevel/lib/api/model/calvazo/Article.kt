/*
 * Holds one article decoded from JSON by Jackson. Each price comes as a Double beside string
 * fields for full, label, prefix and raw label, so the amount and its display text travel
 * together. The before_price fields repeat that set for a second price, and unit_price with its
 * label sits beside price_per_kg. allowed_count is a list of Int rather than one number, and
 * voucher nests a Voucher object.
 */
package de.belvevel.lib.api.model.calvazo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable, so a missing key decodes to null, and keys the class does not
 * declare are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Article(
    @JsonProperty("allowed_count")
    val allowed_count: List<Int>?,
    @JsonProperty("article_id")
    val article_id: Int?,
    @JsonProperty("before_price")
    val before_price: Double?,
    @JsonProperty("before_price_full")
    val before_price_full: String?,
    @JsonProperty("before_price_label")
    val before_price_label: String?,
    @JsonProperty("before_price_prefix")
    val before_price_prefix: String?,
    @JsonProperty("name")
    val name: String?,
    @JsonProperty("out_of_stock")
    val out_of_stock: Boolean?,
    @JsonProperty("price")
    val price: Double?,
    @JsonProperty("price_full")
    val price_full: String?,
    @JsonProperty("price_label")
    val price_label: String?,
    @JsonProperty("price_per_kg")
    val price_per_kg: Double?,
    @JsonProperty("price_prefix")
    val price_prefix: String?,
    @JsonProperty("raw_before_price_label")
    val raw_before_price_label: String?,
    @JsonProperty("raw_price_label")
    val raw_price_label: String?,
    @JsonProperty("shop_identifier")
    val shop_identifier: Int?,
    @JsonProperty("sort")
    val sort: Double?,
    @JsonProperty("unit")
    val unit: String?,
    @JsonProperty("unit_price")
    val unit_price: Double?,
    @JsonProperty("unit_price_label")
    val unit_price_label: String?,
    @JsonProperty("variant_id")
    val variant_id: Int?,
    @JsonProperty("visibility")
    val visibility: String?,
    @JsonProperty("voucher")
    val voucher: Voucher?
)
