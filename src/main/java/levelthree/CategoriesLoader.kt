/*
 * Fetches the shop categories once, when the loader is built, and reports them to a listener. The
 * init block creates a ShopCategoriesClient for the configured service and enqueues a request
 * keyed by the current country and a language_region string. The callback either passes the
 * headers whose path equals categoryPath to onHeadersLoaded and then calls onLoadComplete, or
 * calls onLoadError. An empty categoryPath means the first header's path is used. When no header
 * matches, the path is opened in BaseWebActivity and the activity is finished.
 */
package levelthree

import android.app.Activity
import api.ShopCategoriesClient
import app.core.CountryStore
import app.core.HttpClientFactory
import app.media.UrlUtil
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.ui.ShareHelper
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.Header
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel
import de.belvevel.lib.presentation.base.BaseWebActivity
import retrofit2.Response

/**
 * Loads categories from remote
 */
class CategoriesLoader(activity:Activity,contextConfig : ContextConfig,countryUtil : CountryStore,categoryPath:String,listener:CategoriesLoader.CategoriesLoadListener) {

    interface CategoriesLoadListener {
        fun onHeadersLoaded(headers : List<Header>) :Unit
        fun onLoadError() :Unit
        fun onLoadComplete() :Unit
    }

    private var activity: Activity = activity

    private var categoryPath:String = categoryPath
    private var listener:CategoriesLoadListener = listener

    private val callback:ApiCallback<DalsaRexModel> = ( object : ApiCallback<DalsaRexModel> {

        override fun onFailure(call: ApiCall<DalsaRexModel>, t:Throwable) {
            // Failures are reported only while a network is available. An offline failure calls no
            // listener method at all.
            if (ShareHelper.isNetworkAvailable(this@CategoriesLoader.activity)) {
                this@CategoriesLoader.listener.onLoadError()
            }
        }

        override fun onResponse(call: ApiCall<DalsaRexModel>, response: Response<DalsaRexModel>) {
            val result: DalsaRexModel? = response.body()
            // The response counts as usable when it is successful, has a body, and either a path
            // was given or the body has headers. The last check keeps handleCategories from
            // reading header 0 of an empty list.
            if (response.isSuccessful().and((result != null)) && (this@CategoriesLoader.categoryPath.isNotEmpty() || result!!.header.isNotEmpty())) {
                handleCategories(result!!)
                // onLoadComplete runs even when handleCategories has just opened the web page and
                // finished the activity.
                this@CategoriesLoader.listener.onLoadComplete()
            } else {
                this@CategoriesLoader.listener.onLoadError()
            }
        }

        private fun handleCategories(result: DalsaRexModel) {
            if (this@CategoriesLoader.categoryPath.isEmpty()) {
                // This changes the shared categoryPath, so the matching below and the web fallback
                // both use the first header's path.
                this@CategoriesLoader.categoryPath = result.header.get(0).path
            }
            val result : List<Header> = result.header
            val headers: ArrayList<Header> = java.util.ArrayList()
            for (it in result) {
                if (it.path == this@CategoriesLoader.categoryPath) {
                    headers.add(it)
                }
            }
            if (headers.isEmpty().not()) {
                this@CategoriesLoader.listener.onHeadersLoaded(headers)
            } else { // no matching category: open it on the web instead
                BaseWebActivity.launch(this@CategoriesLoader.activity, UrlUtil.toAbsoluteUrl(this@CategoriesLoader.categoryPath))
                this@CategoriesLoader.activity.finish()
            }
        }
    }
            )

    init{

    val httpClient = HttpClientFactory.createClient(activity)
    // Without a configured shopCategoriesApi nothing is requested, and the listener is never
    // called.
    val url: String? = contextConfig.services.shopCategoriesApi
    if (url != null) {
        val proxy: ShopCategoriesClient = ShopCategoriesClient(url, httpClient)
        val countryCode = countryUtil.getCurrentCountry().getId()
        // For example, language "de" and region "AT" give "de_AT".
        val region = contextConfig.website.language + "_" + contextConfig.website.region
        proxy.fetchCategories(countryCode, region).enqueue(callback)
      }
    }
}
