package shop

import bi.k_2
import ch.y_2
import retrofit2.Retrofit
import xh.a_2

class ShopClient(baseUrl: String, client: y_2) {

    /**
     * A single service instance is built per client, and every call goes through it.
     */
    private val shopService: ShopService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .g(client)
        .b(k_2.f())
        .build()
        .create(ShopService::class.java)

    fun fetchSessionId(): a_2<String> {
        return shopService.sessionId
    }

}
