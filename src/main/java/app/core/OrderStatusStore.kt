/*
 * Persists order statuses in SharedPreferences as one JSON object under orderDeliveryStatus. Each
 * order key maps to a purchase timestamp in milliseconds, stored as a string. saveOrders merges
 * new entries and removeOldOrders prunes old ones. Both read through getOrderStatuses and write
 * back synchronously with commit.
 */
package app.core

import android.content.SharedPreferences
import app.imageurl.DateUtils
import com.google.gson.Gson
import org.json.JSONObject

class OrderStatusStore(private val prefs: SharedPreferences) {
    /**
     * Returns null when nothing is stored under the key.
     */
    fun getOrderStatuses(): HashMap<String, String>? {
        return Gson().fromJson<HashMap<String, String>?>(
            prefs.getString(
                "orderDeliveryStatus",
                null
            ),
            OrderStatusTypeToken().type
        )
    }

    fun removeOldOrders() {
        var stringStorage = getOrderStatuses()
        if (stringStorage.isNullOrEmpty()) {
            return
        }

        val iterator = stringStorage.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // A value that is not a whole number throws NumberFormatException here.
            val purchaseTimestamp = entry.value.toLong()
            val purchaseElapsedDays =
                DateUtils.daysSinceMillis(purchaseTimestamp).toInt()
            // Entries aged 30 days or more are dropped, and a map emptied this way removes the key
            // entirely.
            if (purchaseElapsedDays >= 30) {
                iterator.remove()
            }
        }

        if (stringStorage.isEmpty()) {
            prefs.edit().remove("orderDeliveryStatus").commit()
        } else {
            prefs.edit().putString("orderDeliveryStatus", JSONObject(stringStorage).toString()).commit()
        }
    }

    fun saveOrders(ordersToSave: HashMap<String, String>) {
        var storedItems = getOrderStatuses()
        var json = "";
        if (storedItems.isNullOrEmpty()) {
            json = JSONObject(ordersToSave).toString()
        } else {
            // Merge data, without overwriting older entries
            ordersToSave.entries.forEach { order ->
                if (!storedItems.containsKey(order.key)) {
                    storedItems.put(order.key, order.value)
                }
            }

            json = JSONObject(storedItems).toString()
        }
        val editor = prefs.edit()
        editor.putString("orderDeliveryStatus", json)
        editor.commit()
    }

    companion object
}
