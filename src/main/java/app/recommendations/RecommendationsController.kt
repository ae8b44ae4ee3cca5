/*
 * Places recommendation lists into host containers and turns their Retrofit loading results into
 * Listener callbacks. It also toggles saved products for logged-in users and sends guests to SSO
 * login. showRecommendations stores the config and the shown list view. The save-toggle flow later
 * refreshes that list view, or, if none is shown, tells the Listener. When the user is not logged
 * in, the pending product and its position are kept in SharedPreferences before login starts. On
 * login success, the controller fetches the customer profile, but only when a config was stored
 * earlier.
 */
package app.recommendations

import android.app.Activity
import android.content.SharedPreferences
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import app.analytics.CustomerProfileTracker
import app.core.ActivityStateChecker
import app.core.CountryStore
import app.core.UserSettings
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import auth.session.SessionManager
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.recommendation.RecommendationContainer
import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import de.belvevel.lib.api.model.settings.PatchResponse
import de.belvevel.lib.presentation.login.SSOLoginActivity
import de.belvevel.lib.presentation.pdp.tabs.detail.recommendations.RecommendationsListView
import retrofit2.Response

class RecommendationsController(activity: Activity,
                                 listener: RecommendationsController.Listener,
                                 sessionController: SessionManager,
                                 sharedPreferences: SharedPreferences)
    : RecommendationsListView.SavedProductListener, SSOLoginActivity.SSOLoginListener {

    interface Listener {
        fun onRecommendationsLoaded(recommendations: RecommendationResponse)

        fun onRecommendationsVisible()
        fun onSavedProductsChanged()

       /**
        * Called on network failure, on a non-successful response, and on a successful response
        * with no body.
        */
       fun onLoadError2();
    }

    private var recommendationsListView: RecommendationsListView?=null

    private var listener: RecommendationsController.Listener = listener

    private val activity: Activity = activity

    private var config : ContextConfig?=null

    private val sessionController: SessionManager = sessionController

    private val sharedPreferences: SharedPreferences = sharedPreferences


    /**
     * Stores the product chosen before login so it can be picked up after SSO completes; a null id
     * is written as is.
     */
    private fun saveSelectedProduct(pId: String?, productPositionAtSrp: Int) {
        val editor = sharedPreferences.edit()
        editor.putString("KEY_SAVED_PRODUCT_ID", pId)
        editor.putInt("KEY_SAVED_PRODUCT_POSITION_AT_SRP", productPositionAtSrp)
        editor.apply()
    }


    fun showRecommendations(recommendationsModel: RecommendationContainer, view: ViewGroup,
                            countryUtil:CountryStore,
                            contextConfig: ContextConfig,
                            customerSettingsController: UserSettings,
                            sessionController: SessionManager,
                            sharedPreferences: SharedPreferences,
                            hasTopDivider:Boolean,
                            hideDividter:Int,
                            loginSubState:String){

        // The config is stored before the liveness check, so onLoginSuccess can use it even when
        // nothing gets inflated.
        this.config=contextConfig

        if (!ActivityStateChecker.isContextAlive(activity)) {
            return
        }

        val inflater = LayoutInflater.from(activity)
        // Inflating with a null root means the root's layout_* attributes are not applied before
        // addView.
        val recommendationsView = inflater.inflate(R.layout.recommendations_list, null) as RecommendationsListView

        if(hasTopDivider){
            // With a non-null root, inflate attaches the divider straight into the container, so
            // it sits before the list added next.
            inflater.inflate(R.layout.view_divider, view)

        }

        view.addView(recommendationsView)

        val currentCountry = countryUtil.getCurrentCountry()


        recommendationsView.bindRecommendations(activity,
                contextConfig, currentCountry.id, recommendationsModel,
                customerSettingsController, sessionController, sharedPreferences, this, hideDividter, loginSubState)

        // The tag is compared with equals; containers with any other tag keep the list's unstyled
        // look.
        if ( view.tag== "search_recos") {
            recommendationsView.applyDefaultStyle()
            recommendationsView.applyRecommendationsBackground()
        }
        if ( view.tag== "home_reccos") {
            recommendationsView.applyHomeStyle()
            // This checks the sessionController parameter, not the constructor's one.
            if (sessionController.isLoggedIn()){
                recommendationsView.applyCategoryBackground()

            }
        }

        recommendationsListView = recommendationsView
    }

    fun createRecommendationsCallback(): ApiCallback<RecommendationResponse> {
        return object : ApiCallback<RecommendationResponse> {

            override fun onFailure(call: ApiCall<RecommendationResponse>, t: Throwable) {
                listener.onLoadError2()
            }

            override fun onResponse(call: ApiCall<RecommendationResponse>, response: Response<RecommendationResponse>) {

                // A successful response with a body always reports the data. The visible callback
                // fires only when size is above zero, so an empty result is loaded but not shown.
                if (response.isSuccessful && response.body() != null) {

                    val recommendations = response.body()
                    recommendations?.let {
                        listener.onRecommendationsLoaded(recommendations)
                        if(it.size>0) {
                            listener.onRecommendationsVisible()
                        }
                    }

                } else {
                    listener.onLoadError2()
                }

            }
        }
    }

    override fun onProductSaved(pId: String) {
        listener.onSavedProductsChanged()
    }


    fun isLoggedIn(): Boolean {
        return  sessionController.isLoggedIn();
    }


    private fun trackProductAction(isAdd: Boolean, pId: Int, productPositionInSrp: Int) {
        val data = HashMap<String, String>()
        data["app.search_result"] = productPositionInSrp.toString()
        data["app.pagename"] = "app.native_search_result"
        // For productId 123 the products value becomes ";123;;;;".
        data["&&products"] = ";{pid};;;;".replace("{pid}", pId.toString())
        MobileCore.trackAction(
                if (isAdd) "app.search_result.click: add_to_saved_products" else "app.search_result.click: remove_from_saved_products",
                data
        )
    }

    /**
     * When no list is shown, the Listener is told instead, so the host can refresh its own views.
     */
    private fun refreshListView() {
        if (recommendationsListView == null) {
            listener.onSavedProductsChanged()
        } else {
            recommendationsListView!!.refreshAdapter()
        }
    }

    fun toggleSavedProduct(pId: String?, productPositionAtSrp: Int, customerSettingsController: UserSettings,
                                    loginSubState: String, context: Activity, REQUEST_CODE_LOGIN:Int) {
        // Both a guest and a logged-in user with a null or empty id go to the login branch. toInt
        // throws NumberFormatException for non-numeric ids.
        if (isLoggedIn() && pId != null && pId.isNotEmpty()) {

            var productId:Int= pId.toInt()

            customerSettingsController.toggleSavedProduct(
                    productId,
                    object : ApiCallback<PatchResponse> {
                        override fun onFailure(call: ApiCall<PatchResponse>, t: Throwable) {
                            refreshListView()
                        }

                        override fun onResponse(call: ApiCall<PatchResponse>, response: Response<PatchResponse>) {
                            val pId2 = productId
                            if (response.isSuccessful) {
                                // Add versus remove is inferred after the toggle: if the id is now
                                // among the saved ids, it was an add.
                                val isAdd = customerSettingsController.getSavedProductIds().contains(pId2)
                                trackProductAction(isAdd, pId2, productPositionAtSrp)
                            }
                            // Handler() binds to the looper of the thread running this callback.
                            // The refresh runs 500 ms later whether or not the request succeeded,
                            // while a failure refreshes at once.
                            val handler = Handler()
                            handler.postDelayed(
                                    {
                                        refreshListView()
                                    }, 500
                            )
                        }
                    }
            )

        } else {
            saveSelectedProduct(pId, productPositionAtSrp)
            // This controller is passed as the SSOLoginListener, so onLoginSuccess below receives
            // the result.
            SSOLoginActivity.startLogin(context, false, loginSubState, REQUEST_CODE_LOGIN, this)
        }
    }

    override fun onLoginSuccess() {
        // Without a prior showRecommendations call, config is null and no profile is fetched.
        if(config!=null) {
            var customerTracker: CustomerProfileTracker = CustomerProfileTracker()
            customerTracker.fetchProfile(config!!.services, sessionController, activity);
        }
    }

    /**
     * Unlike refreshListView, this does nothing when no list has been shown.
     */
    fun refreshListViewIfShown() {


        if (recommendationsListView != null) {

            recommendationsListView!!.refreshAdapter()

        }

    }


}
