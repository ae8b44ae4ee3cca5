/*
 * Describes a voucher attached to a single cart article, bound from JSON by Jackson and nested
 * inside Article.
 */
package de.belvevel.lib.api.model.cart

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored; only voucherLabel may be null, and every field is var.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ArticleBasedVoucher(
    @JsonProperty("priceBeforeDiscount") var priceBeforeDiscount:Double,
    @JsonProperty("voucherLabel") var voucherLabel:String?,
    @JsonProperty("voucherType") var voucherType:String,
    @JsonProperty("voucherValue") var voucherValue:Double
) : Serializable
