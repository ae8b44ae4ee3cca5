/*
 * Builds a Gson-backed Retrofit proxy of StampCardService and binds each of its two calls to a
 * constructor value: the overview uses the site id, the enabled check uses the site domain.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StampCardClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
    private val siteDomain: String,
    private val siteId: Int,
) {

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(StampCardService::class.java)

    fun fetchOverview() = service.fetchOverview(siteId)

    fun fetchEnabled() = service.fetchEnabled(siteDomain)
}
