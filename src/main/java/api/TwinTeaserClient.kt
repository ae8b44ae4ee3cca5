/*
 * Requests twin teasers through a Gson-backed Retrofit proxy of TwinTeaserService, always for zone
 * M2, sending the customer group's value string.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TwinTeaserClient(
    baseUrl: String,
    client: OkHttpClient,
) {
    /**
     * Fills the zone path segment; nothing here changes it.
     */
    private var zone = "M2"

    private var service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TwinTeaserService::class.java)

    fun fetchTeasers(productGroup: String, customerGroup: CustomerGroup) = service.fetchTeasers(
        productGroup = productGroup,
        zone = zone,
        customerGroup = customerGroup.value,
    )
}
