/*
 * Loads reorder data in two chained asynchronous requests: the order query returns past order
 * lines, then product data is fetched for ids derived from those lines. The fetcher owns both
 * clients, built from the ContextConfig. OrderQueryCallback keeps a reference back to the fetcher
 * so it can start the second request. ReorderProductsCallback carries the order lines so they can
 * be paired with the product response, and each branch ends in one call to onError, onEmpty or
 * onArticles.
 */
package api

import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.orderquery.OrderLine
import de.belvevel.lib.api.model.orderquery.OrderQueryResponse
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel
import de.belvevel.lib.api.model.reorder.ArticlesAndProductData
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReorderProductsFetcher(contextConfig: ContextConfig, client: OkHttpClient, siteId: Int) {
    /**
     * Only initialized when the context config provides an order query API.
     */
    private var orderQueryClient: OrderQueryClient? = null
    /**
     * Always built, unlike orderQueryClient, from the shop product API in the config.
     */
    private val shopProductClient: ReviewClient

    init {
        contextConfig.services.orderQueryApi?.let {
            orderQueryClient = OrderQueryClient(it, client)
        }
        shopProductClient = ReviewClient(
            contextConfig.services.shopProductApi,
            client,
            siteId,
            contextConfig.website.language,
        )
    }

    /**
     * Without an order query client, no request is made and onError fires synchronously on the
     * calling thread; otherwise the listener hears back only when the enqueued call completes.
     */
    fun loadArticles(listener: ReorderListener) {
        orderQueryClient?.apply {
            getOrders().enqueue(OrderQueryCallback(listener, this@ReorderProductsFetcher))
        }

        if (orderQueryClient == null) {
            listener.onError()
        }
    }

    /**
     * Receives all order lines but possibly fewer product ids, so the result can hold lines whose
     * ids were never requested.
     */
    private fun requestProducts(
        orderLines: List<OrderLine>,
        productIds: List<Int>,
        listener: ReorderListener,
    ) {
        shopProductClient
            .getProductsWithFeedback(productIds)
            .enqueue(ReorderProductsCallback(listener, orderLines))
    }

    interface ReorderListener {
        fun onError()

        fun onEmpty()

        fun onArticles(data: ArticlesAndProductData)
    }

    private class ReorderProductsCallback(
        private val listener: ReorderListener,
        private val orderLines: List<OrderLine>,
    ) : Callback<ProductListWithFeedbackModel> {

        override fun onResponse(
            call: Call<ProductListWithFeedbackModel?>,
            response: Response<ProductListWithFeedbackModel?>,
        ) {
            // A null body on a success status counts as an error too.
            if (response.isSuccessful) {
                response.body()?.let {
                    listener.onArticles(
                        ArticlesAndProductData(orderLines, it),
                    )
                } ?: listener.onError()
            } else {
                listener.onError()
            }
        }

        override fun onFailure(call: Call<ProductListWithFeedbackModel?>, t: Throwable) {
            listener.onError()
        }
    }

    private class OrderQueryCallback(
        private val listener: ReorderListener,
        private val fetcher: ReorderProductsFetcher,
    ) : Callback<OrderQueryResponse> {
        override fun onResponse(call: Call<OrderQueryResponse?>, response: Response<OrderQueryResponse?>) {
            if (response.isSuccessful) {
                response.body()?.let {
                    val orderLines = it.uniqueArticles()
                    // An order history with no lines yields onEmpty rather than onError and skips
                    // the product request.
                    if (orderLines.isEmpty()) {
                        listener.onEmpty()
                    } else {
                        val productIds = orderLines.map { orderLine -> orderLine.productIdFromArticleNumber().toInt() }
                        // Products are requested for at most the first 75 ids.
                        val truncatedProductIds = productIds.take(75)
                        // Example: 100 order lines give 100 ids; only the first 75 are requested,
                        // while all 100 lines are still passed on.
                        fetcher.requestProducts(
                            orderLines,
                            truncatedProductIds,
                            listener,
                        )
                    }
                } ?: listener.onError()
            } else {
                listener.onError()
            }
        }

        override fun onFailure(call: Call<OrderQueryResponse?>, t: Throwable) {
            listener.onError()
        }
    }
}
