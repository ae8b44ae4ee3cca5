/*
 * Declares the single GET endpoint for the shop session id.
 */
package shop

import retrofit2.http.GET
import retrofit2.Call

interface ShopService {

    @get:GET("checkout/api/shop-api/v1/sid")
    val sessionId: Call<String>

}
