/*
 * Builds one Gson-backed Retrofit service at construction; getBalance returns an unstarted Call
 * for the caller to execute or enqueue.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The signed-in customer's bonus point balance.
 */
class BonusPointsClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
) {

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BonusPointsService::class.java)

    fun getBalance() = service.getBalance()
}
