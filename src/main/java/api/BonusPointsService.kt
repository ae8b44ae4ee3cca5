/*
 * Declares the balance request, resolved relative to the client's base URL.
 */
package api

import de.belvevel.lib.api.model.bonuspoints.BalanceResponse
import retrofit2.Call
import retrofit2.http.GET

interface BonusPointsService {

    @GET("v1/balance")
    fun getBalance(): Call<BalanceResponse>
}
