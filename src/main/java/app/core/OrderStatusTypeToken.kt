/*
 * Carries the generic map type so Gson can deserialize stored order statuses.
 */
package app.core

import com.google.gson.reflect.TypeToken

class OrderStatusTypeToken : TypeToken<HashMap<String, String>>()
