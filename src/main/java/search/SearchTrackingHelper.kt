/*
 * Holds shared tracking state and small helpers for search events. The primary and secondary
 * filters live in this object, so every caller shares them. Helper functions turn zero, negative
 * or empty inputs into null for event fields. They also keep a search session id in private shared
 * preferences and send finished events to the tracking API without looking at the reply.
 */
package search

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.cart.CartManager
import app.core.HttpClientFactory
import app.device.ConsentManager
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.search.sort.CalvazoTrackingClient
import app.text.TextCleaner
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.calvazo.CalvazoEventBody
import de.belvevel.lib.api.model.calvazo.CalvazoTrackingFilter
import retrofit2.Response
import java.util.UUID

object SearchTrackingHelper {
    private var primaryFilter: CalvazoTrackingFilter? = null
    private var secondaryFilter: CalvazoTrackingFilter? = null

    fun getPrimaryFilter(): CalvazoTrackingFilter? {
        return primaryFilter
    }

    /**
     * After either setter runs, at most one of the two filters holds a value, and the last one set
     * wins.
     */
    fun setPrimaryFilter(filter: CalvazoTrackingFilter?) {
        primaryFilter = filter
        secondaryFilter = null
    }

    fun getSecondaryFilter(): CalvazoTrackingFilter? {
        return secondaryFilter
    }

    fun setSecondaryFilter(filter: CalvazoTrackingFilter?) {
        secondaryFilter = filter
        primaryFilter = null
    }

    fun getCountFor(id: Int): Int? {
        // Returns the cart quantity for the product id, or 0 when the cart has no entry for it.
        return if (CartManager.getInstance().getCartQuantities().containsKey(id)) {
            CartManager.getInstance().getCartQuantities()[id]
        } else {
            0
        }
    }

    fun parseIntOrNull(value: String?): Int? {
        return try {
            value?.toInt()
        } catch (exception: NumberFormatException) {
            0
        }
    }

    fun nullIfZero(value: Int): Int? {
        return if (value == 0) null else value
    }

    fun nullIfZeroValue(value: Int): Int? {
        return if (value == 0) null else value
    }

    fun getSearchParentCategories(value: Int): Int? {
        return nullIfZero(value)
    }

    fun getLastSearchResultCount(value: Int): Int? {
        return nullIfZeroValue(value)
    }

    fun getTrackingFilters(): List<CalvazoTrackingFilter>? {
        // Each key and value of the SearchFilters filter map becomes one CalvazoTrackingFilter. An
        // empty map gives null rather than an empty list.
        return if (SearchFilters.getFilters().isEmpty()) {
            null
        } else {
            SearchFilters.getFilters().entries.map { (key, value) ->
                CalvazoTrackingFilter(key, value)
            }
        }
    }

    fun getSearchSubtypeOrNull(): String? {
        return SearchFilters.getCategory().takeIf { it.isNotEmpty() }
    }

    fun toOneBasedIndexOrNull(index: Int): Int? {
        // For example, index 0 gives 1 and index -1 gives null.
        return if (index < 0) null else index + 1
    }

    fun normalizeOrNull(value: String?): String? {
        return value?.let { TextCleaner.clean(it).text() }
    }

    fun getSearchSessionId(context: Context?): String? {
        // The preferences file is named after this object's simple class name. A null context, or
        // no stored id, gives null.
        val preferences = context?.getSharedPreferences(
            SearchTrackingHelper::class.java.simpleName, Context.MODE_PRIVATE
        )
        val sessionId = preferences?.getString("search_session_id", null)
        return if (sessionId != null) sessionId else null
    }

    fun createSearchSessionId(context: Context?) {
        // Each call replaces the stored id with a fresh random UUID, which getSearchSessionId then
        // returns.
        val uuid = UUID.randomUUID().toString()
        context?.getSharedPreferences(
            SearchTrackingHelper::class.java.simpleName, Context.MODE_PRIVATE
        )?.edit()?.apply {
            if (this != null) {
                putString("search_session_id", uuid)
                apply()
            }
        }
    }

    fun sendTrackingEvent(
        calvazoEvent: CalvazoEventBody,
        activity: Context,
        contextConfig: ContextConfig
    ) {
        // A new HTTP client is created for every event.
        val okHttpClient = HttpClientFactory.createClient(activity)
        // Nothing is sent when the config has no calvazoTrackingApi. Both reply callbacks are
        // empty, so the outcome of the call is ignored.
        contextConfig.calvazoSearch?.calvazoTrackingApi?.let { api ->
            CalvazoTrackingClient(api, okHttpClient).sendEvent(calvazoEvent).enqueue(object :
                ApiCallback<Any> {
                override fun onFailure(call: ApiCall<Any>, t: Throwable) {

                }

                override fun onResponse(call: ApiCall<Any>, response: Response<Any>) {

                }

            })
        }
    }

    fun runDelayedOnMain(context: Context?, trackMethod: () -> Unit) {
        // The action runs only when ConsentManager.shouldShowConsent returns true. It is then
        // posted to the main looper 500 ms later; otherwise it is dropped.
        if (ConsentManager.shouldShowConsent(context)) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    trackMethod.invoke()
                },
                500
            )
        }
    }
}
