package api

import de.belvevel.lib.api.model.deliverystate.DeliveryState
import retrofit2.Call
import retrofit2.http.GET

interface DeliveryStateService {
    /**
     * The parcels of the recent orders of the customer the client's token belongs to, one item per
     * order.
     */
    @GET("v1/delivery-state")
    fun getDeliveryState(): Call<DeliveryState>
}
