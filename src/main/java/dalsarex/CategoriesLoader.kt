/*
 * Fetches the shop categories once per instance and hands the result to the optional LevelTwoView,
 * the optional SearchHomeFragment and the listener. All work starts in the constructor: unless the
 * target already reports being ready, it builds an HTTP client and enqueues the request. The
 * callback field is declared above the init block, so it is already set when the request is
 * enqueued.
 */
package dalsarex

import android.content.Context
import app.core.CountryStore
import app.core.HttpClientFactory
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.ui.ShareHelper
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import api.ShopCategoriesClient
import retrofit2.Response
import search.home.SearchHomeFragment

class CategoriesLoader(private val context: Context, private val levelTwoView: LevelTwoView?, contextConfig: ContextConfig, countryUtil: CountryStore, private val listener: Listener, private val presenter: SearchHomeFragment?) {
    private val callback = object : ApiCallback<DalsaRexModel> {
        override fun onResponse(call: ApiCall<DalsaRexModel>, response: Response<DalsaRexModel>) {
            val categoriesModel = response.body()
            // A failed status or an empty body counts as an error, and no view is updated.
            if (!response.isSuccessful || categoriesModel == null) {
                listener.onError()
                return
            }
            // Views are filled before the listener is told, so the listener sees populated
            // content.
            notifyCategoriesLoaded(categoriesModel)
            listener.onCategoriesLoaded(categoriesModel)
        }
        override fun onFailure(call: ApiCall<DalsaRexModel>, t: Throwable) {
            // Transport failures are reported only while the network is available; with no
            // connection, nothing is reported.
            if(ShareHelper.isNetworkAvailable(context)) {
                listener.onError()
            }
        }

        private fun notifyCategoriesLoaded(categoriesModel: DalsaRexModel) {
            presenter?.setCategories(categoriesModel)
            levelTwoView?.showCategories(categoriesModel)
        }
    }

    init {
        if (!isViewReady) {
            val client = HttpClientFactory.createClient(context)
            // Without a shop categories API in the config, no request is made and no callback
            // fires.
            contextConfig.services.shopCategoriesApi?.let { shopCategoriesApi ->
                val shopCategoriesClient = ShopCategoriesClient(shopCategoriesApi, client)
                val languageAndRegion = contextConfig.website.languageAndRegion
                shopCategoriesClient.fetchCategories(countryUtil.getCurrentCountry().getId(), languageAndRegion).enqueue(callback)
            }
        }
    }

    private val isViewReady: Boolean
        get() = levelTwoView?.hasItems() ?: presenter?.isSearchHomeViewReady() ?: false

    interface Listener {
        fun onCategoriesLoaded(categoriesModel: DalsaRexModel)
        fun onError()
    }
}
