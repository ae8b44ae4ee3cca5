package shop

import ci.f_2
import xh.a_2

interface ShopService {

    /**
     * This relative path resolves against the base URL given to ShopClient.
     */
    @get:f_2("checkout/api/shop-api/v1/sid")
    val sessionId: a_2<String>

}
