/*
 * Builds one Gson-backed Retrofit service at construction and exposes the refer-a-friend calls as
 * unstarted Calls. The overview call takes no country code.
 */
package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Refer-a-friend rewards, the customer's invitation link and the overview of their referrals.
 */
class ReferFriendClient(
    private val baseUrl: String,
    private val client: OkHttpClient,
) {

    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ReferFriendService::class.java)

    /**
     * Both reward methods share one endpoint and differ only in the role segment passed to it.
     */
    fun getReferrerReward(countryCode: String) = service.getReward("referrer", countryCode)

    fun getReferentReward(countryCode: String) = service.getReward("referent", countryCode)

    fun getInvitationLink(countryCode: String) = service.getInvitationLink(countryCode)

    fun getRewardsOverview() = service.getRewardsOverview()
}
