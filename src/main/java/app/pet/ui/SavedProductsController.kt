/*
 * Loads up to four saved products with their feedback and shows them in a vertical RecyclerView.
 * Construction sets up the list and starts the request at once, so the recycler view and listener
 * must be ready before the constructor runs. A non-empty result fills the list and goes to
 * SavedProductsListener, while every failure path calls showLoadError instead. Product clicks open
 * the native product page and send an analytics action.
 */
package app.pet.ui

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ReviewClient
import app.core.CountryStore
import app.core.HttpClientFactory
import app.media.UrlUtil
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.ui.BottomSpacingDecoration
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.pdp.detail.Product
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel
import de.belvevel.lib.api.model.pdp.detail.ProductListWithFeedbackModel
import de.belvevel.lib.presentation.pdp.ProductDetailActivity
import retrofit2.Response
import java.util.HashMap

class SavedProductsController(
    private val productIds: List<Int>,
    private val countryUtil: CountryStore,
    private val config: ContextConfig,
    private val recyclerView: RecyclerView?,
    private val context: Context,
    val wishListener: SavedProductsListener
) : WishlistProductAdapter.ProductClickListener {

  init {
    val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView?.layoutManager = layoutManager
    recyclerView?.itemAnimator = DefaultItemAnimator()
    recyclerView?.isNestedScrollingEnabled = false
    // The spacing is added only to a list without decorations, so reusing the same view does not
    // stack it. A null view skips this, since null does not equal 0.
    if (recyclerView?.itemDecorationCount == 0) {
      recyclerView.addItemDecoration(
          BottomSpacingDecoration(
              context.resources.getDimension(R.dimen.vertical_view_margin).toInt()
          )
      )
    }
    loadProducts()
  }

  private fun loadProducts() {
    val productApi =
        ReviewClient(
            config.services.shopProductApi,
            HttpClientFactory.createClient(context),
            countryUtil.currentCountry.id,
            config.website.languageAndRegion
        )
    // At most four products are requested.
    val productIds = if (productIds.size > 4) productIds.take(4) else productIds
    productApi
        .getProductsWithFeedback(productIds)
        .enqueue(
            object : ApiCallback<ProductListWithFeedbackModel> {
              override fun onFailure(call: ApiCall<ProductListWithFeedbackModel>, t: Throwable) {
                wishListener.showLoadError()
              }

              override fun onResponse(
                  call: ApiCall<ProductListWithFeedbackModel>,
                  response: Response<ProductListWithFeedbackModel>
              ) {
                if (response.isSuccessful && response.body() != null) {
                  val model = response.body()
                  val productList = model!!.successList
                  // A successful response with no products is reported as a load error.
                  if (productList.isNotEmpty()) {
                    showProducts(model.successList)
                    wishListener.displayProducts(model.successList)
                  } else {
                    wishListener.showLoadError()
                  }
                } else {
                  wishListener.showLoadError()
                }
              }
            }
        )
  }

  private fun showProducts(list: List<ProductDetailModel>) {
    // Each successful load sets a new adapter, and this controller receives its clicks.
    recyclerView?.adapter = WishlistProductAdapter(context, config, list, this@SavedProductsController)
  }

  private fun trackProductEvent(event: String, product: Product) {
    val data = HashMap<String, String>()
    // A shop identifier of 123 gives ";123;;;;" for this key.
    data["&&products"] = ";{pid};;;;".replace("{pid}", product.shopIdentifier)
    data["app.pagename"] = "app.saved_products"
    MobileCore.trackAction(event, data)
  }

  override fun onProductClick(product: Product) {
    // The product path is made absolute, and the URL's first path segment is passed along as well.
    val url = UrlUtil.toAbsoluteUrl(product.path)
    ProductDetailActivity.start(
        context,
        product.shopIdentifier,
        product.path,
        url,
        UrlUtil.getFirstPathSegment(url)
    )
    // Tracked only after the product page has been started.
    trackProductEvent(
        "app.saved_products.click: open_native_pdp",
        product
    )
  }

  /**
   * Each request ends in exactly one of these calls.
   */
  interface SavedProductsListener {
    fun showLoadError()

    fun displayProducts(products: List<ProductDetailModel>)
  }
}
