/*
 * Hosts the cart overview screen in a dialog fragment and connects it to a CartOverviewPresenter.
 * Dependencies are injected in onCreate, and the inflated layout root becomes the view in
 * onCreateView. The presenter is built in onResume from that view, the injected controllers and
 * newly created cart and coupon APIs. Pause and resume then show and hide the presenter's
 * progress.
 */
package app.cart

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cart.CartApi
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.HttpClientFactory
import app.core.UserSettings
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.dialog.BaseDialogFragment
import app.media.UrlUtil
import auth.session.SessionManager
import coupon.api.CouponApi
import de.bitiba.R
import de.belvevel.lib.presentation.cartoverview.CartOverviewView
import javax.inject.Inject

class CartOverviewFragment : BaseDialogFragment(), CartOverviewPresenter.CartOverviewListener {

    private lateinit var cartOverviewView: CartOverviewView
    private lateinit var cartOverViewPresenter: CartOverviewPresenter

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryUtil: CountryStore

    @Inject
    lateinit var remoteConfig: FeatureFlags

    @Inject
    lateinit var sessionController: SessionManager

    @Inject
    lateinit var customerSettingsController: UserSettings

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    companion object Factory {
        fun create(): CartOverviewFragment {
            return CartOverviewFragment()
        }
    }

    private fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_cart_overview, container, false)
        // The layout root must itself be a CartOverviewView or the cast throws; initPresenter
        // later hands this view to the presenter.
        cartOverviewView = view as CartOverviewView
        return cartOverviewView
    }

    private fun initPresenter() {
        // Needs onCreateView to have run, since cartOverviewView is read here. The cart API uses
        // the current country id, the coupon API the base URL plus a trailing slash, and this
        // fragment is passed as listener.
        val httpClient = HttpClientFactory.createClient(activity)
        val couponTestApi = CouponApi(UrlUtil.baseUrl3 + "/", httpClient)
        cartOverViewPresenter = CartOverviewPresenter(
            requireActivity(), cartOverviewView, contextConfigController.contextConfig,
            countryUtil, remoteConfig, this,
            CartApi(
                countryUtil.currentCountry.id,
                requireContext()
            ),
            couponTestApi,
            sessionController,
            customerSettingsController,
            sharedPreferences
        )
    }

    /**
     * Lets lifecycle callbacks avoid reading the lateinit presenter before assignment, which would
     * throw.
     */
    private fun hasPresenter(): Boolean = ::cartOverViewPresenter.isInitialized

    private fun initPresenterIfReady() {
        // Runs on every resume, so each resume replaces the presenter with a new one; skipped
        // while detached because initPresenter calls requireActivity.
        if (activity != null) {
            initPresenter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the fields are set before later callbacks read
        // them.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflateView(inflater, container)
    }

    override fun onPause() {
        super.onPause()
        if (hasPresenter()) {
            cartOverViewPresenter.showProgress()
        }
    }

    override fun onResume() {
        super.onResume()
        initPresenterIfReady()
        if (hasPresenter()) {
            cartOverViewPresenter.hideProgress()
        }
    }

    override fun onCouponRemovalFailed() {
        // do nothing
    }

    override fun onComplete() {
        // do nothing
    }
}
