/*
 * Wraps OrderQueryService in a Gson-backed Retrofit instance built once; the constructor arguments
 * are used only there and not kept.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OrderQueryClient(
    baseUrl: String,
    client: OkHttpClient,
) {
    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OrderQueryService::class.java)

    fun getOrders() = service.getOrders()
}
