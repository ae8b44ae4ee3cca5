package api

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CampaignTrackingService {

    /**
     * One impression of a campaign popup. The answer is plain text (the id the service stored it
     * under), read with the scalars converter.
     */
    @POST("v1/sites/{siteId}/campaigns/{campaignId}/impressions")
    fun trackCampaign(
        @Path("siteId") siteId: Int,
        @Path("campaignId") campaignId: String,
        @Query("sessionId") sessionId: String,
        @Query("test") test: Boolean,
    ): Call<String?>
}
