package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Reports campaign popups to the coupon provider service. The site and the test flag (true marks
 * the impressions as test traffic) are fixed at construction.
 */
class CampaignTrackingClient(
    private val baseUrl: String,
    private val siteId: Int,
    private val client: OkHttpClient,
    private val test: Boolean,
) {

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(CampaignTrackingService::class.java)

    fun trackCampaign(sessionId: String, campaignId: String) =
        service.trackCampaign(siteId, campaignId, sessionId, test)
}
