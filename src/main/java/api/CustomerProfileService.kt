/*
 * Declares the profile GET, sending the key as an x-api-key header and parsing the JSON into
 * CustomerProfileResponse.
 */
package api

import de.belvevel.lib.api.model.customerprofile.CustomerProfileResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface CustomerProfileService {
    @GET("kc/v1/customer/profile")
    fun getProfile(
        @Header("x-api-key") apiKey: String,
    ): Call<CustomerProfileResponse>
}
