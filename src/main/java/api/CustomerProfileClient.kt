/*
 * Builds a Gson-backed Retrofit proxy of CustomerProfileService once, at construction, and exposes
 * a profile call that carries a fixed API key.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CustomerProfileClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
) {

    private var service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CustomerProfileService::class.java)

    /**
     * Returns an unexecuted Call.
     */
    fun fetchProfile() = service.getProfile("YOUR_CUSTOMER_PROFILE_API_KEY")
}
