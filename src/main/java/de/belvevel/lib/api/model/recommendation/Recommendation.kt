/*
 * Holds one recommended product's ids, name, link, image, rating and tracking id, plus before and
 * current prices as floats with display labels.
 */
package de.belvevel.lib.api.model.recommendation

    data class Recommendation(val as_id: Int, val before_price: Float, val before_price_label: String, val currency:String, val current_price: Float, val current_price_label:String, val unit_price_label:String, val image:String, val link:String, val product_id:Int, val product_name:String, val rating:Int, val tracking_id:String, val unit:String, val unit_price:String, val variant_id: Int)
