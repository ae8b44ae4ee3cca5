/*
 * Builds one Gson-backed Retrofit service at construction; Retrofit throws
 * IllegalArgumentException there if baseUrl does not end in a slash.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The delivery state of the signed-in customer's orders.
 */
class DeliveryStateClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
) {

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(DeliveryStateService::class.java)

    /**
     * Returns an unstarted Call each time.
     */
    fun getDeliveryState() = service.getDeliveryState()
}
