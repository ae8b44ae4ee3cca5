/*
 * Wraps a Retrofit service that fetches a shop session id as a plain string over the given OkHttp
 * client.
 */
package shop

import retrofit2.converter.scalars.ScalarsConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.Call

class ShopClient(baseUrl: String, client: OkHttpClient) {

    /**
     * The scalars converter lets the response body be read as a String.
     */
    private val shopService: ShopService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(ShopService::class.java)

    /**
     * Returns an unexecuted Call; the caller decides whether to execute or enqueue it.
     */
    fun fetchSessionId(): Call<String> {
        return shopService.sessionId
    }

}
