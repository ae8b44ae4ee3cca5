/*
 * Declares the refer-a-friend endpoints relative to the client's base URL. The reward and
 * invitation link calls take the country through the countryCode query, while the rewards overview
 * takes no parameter at all.
 */
package api

import de.belvevel.lib.api.model.referfriend.ReferFriendInvitationResponse
import de.belvevel.lib.api.model.referfriend.ReferFriendResponse
import de.belvevel.lib.api.model.referfriend.ReferFriendRewardResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ReferFriendService {

    /**
     * role is "referrer" (the customer who invites) or "referent" (the invited friend).
     */
    @GET("v1/rewards/{role}")
    fun getReward(
        @Path("role") role: String,
        @Query("countryCode") countryCode: String,
    ): Call<ReferFriendResponse>

    /**
     * As with the reward call, the country code goes as a query parameter, not in the path.
     */
    @GET("v1/invitation-link")
    fun getInvitationLink(
        @Query("countryCode") countryCode: String,
    ): Call<ReferFriendInvitationResponse>

    @GET("v1/rewards-overview")
    fun getRewardsOverview(): Call<ReferFriendRewardResponse>
}
