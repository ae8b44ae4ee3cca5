/*
 * Models one user tracking event that can name a tracking id, a product id or both; type defaults
 * to "reco_clicked" and timestamp to construction time.
 */
package de.belvevel.lib.api.model.recommendation

import java.util.Date

data class ZootopiaTrackingEvent(val user_id: String, val tracking_id: String? = null, val product_id: Int? = null, val type: String = "reco_clicked", val timestamp: Date = Date()) {
    /**
     * Each secondary constructor sets the other id to null.
     */
    constructor(user_id: String, tracking_id: String, type: String, timestamp: Date = Date()) : this(user_id = user_id, tracking_id = tracking_id, product_id = null , type = type, timestamp = timestamp)
    constructor(user_id: String, product_id: Int, type: String, timestamp: Date = Date()) : this(user_id = user_id, tracking_id = null, product_id = product_id , type = type, timestamp = timestamp)
}
