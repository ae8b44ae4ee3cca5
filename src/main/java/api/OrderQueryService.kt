package api

import de.belvevel.lib.api.model.orderquery.OrderQueryResponse
import retrofit2.Call
import retrofit2.http.GET

interface OrderQueryService {
    /**
     * Orders of the customer the client's token belongs to. The path is relative, so it is
     * appended to the base URL, which must end in a slash.
     */
    @GET("v1/orders")
    fun getOrders(): Call<OrderQueryResponse>
}
