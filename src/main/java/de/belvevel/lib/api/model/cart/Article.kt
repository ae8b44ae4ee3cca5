/*
 * Carries one cart article between JSON and Kotlin through Jackson, combining its identifiers,
 * display texts, prices, quantity and an optional nested ArticleBasedVoucher; being Serializable,
 * it can pass through Java serialization along with that voucher.
 */
package de.belvevel.lib.api.model.cart

import java.io.Serializable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are ignored; id, psId and type are declared non-null while every other field
 * is nullable, and id, shopId, quantity and voucherApplied are var so they can be reassigned after
 * binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Article(
    @JsonProperty("id") var id:Int,
    @JsonProperty("shopId") var shopId:String?,
    @JsonProperty("psId") val psId:String,
    @JsonProperty("type") val type:String,
    @JsonProperty("name") val name:String?,
    @JsonProperty("variantName") val variantName:String?,
    @JsonProperty("pictureUrl") val pictureUrl:String?,
    @JsonProperty("productLink") val productLink:String?,
    @JsonProperty("priceType") val priceType:String?,
    @JsonProperty("price") val price:Double?,
    @JsonProperty("actualPrice") val actualPrice:Double?,
    @JsonProperty("beforePrice") val beforePrice:Double?,
    @JsonProperty("quantity") var quantity:Int?,
    @JsonProperty("subtotal") val subtotal:Double?,
    @JsonProperty("bestPriceArticle") val bestPriceArticle:Boolean?,
    @JsonProperty("selectableQuantity") val selectableQuantity:MutableList<String>?,
    @JsonProperty("articleBasedVoucher") val articleBasedVoucher:ArticleBasedVoucher?,
    @JsonProperty("voucherApplied") var voucherApplied:Boolean?
) : Serializable
