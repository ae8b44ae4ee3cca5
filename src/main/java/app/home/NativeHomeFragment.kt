/*
 * Hosts the native home screen and wires a NativeHomeView to a NativeHomePresenter. Dependencies
 * are injected in onCreate, createView inflates the layout and keeps its root as nativeHomeView,
 * and onViewCreated builds the presenter once an activity is present. Lifecycle callbacks,
 * pull-to-refresh and the public content methods all forward to that presenter through a nullable
 * reference. nativeHomeView is lateinit, so every method that uses it must run after onCreateView.
 */
package app.home

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.PageTracker
import app.core.UserSettings
import app.dialog.BaseDialogFragment
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.resources2.ResourceIds
import auth.session.SessionManager
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.home.tabs.nativehome.NativeHomeView
import javax.inject.Inject

class NativeHomeFragment : BaseDialogFragment(), SwipeRefreshLayout.OnRefreshListener {
    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryUtil: CountryStore

    @Inject
    lateinit var sessionController: SessionManager

    @Inject
    lateinit var customerSettingsController: UserSettings

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var remoteConfig: FeatureFlags

    private var homeController: NativeHomePresenter? = null

    private lateinit var nativeHomeView: NativeHomeView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so the injected fields are already set if the
        // base class or restored state touches them.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(inflater, container)

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_native_home, container, false).apply {
            // The layout's root must be a NativeHomeView; any other root makes this cast throw.
            nativeHomeView = this as NativeHomeView
            nativeHomeView.setOnRefreshListener(this@NativeHomeFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a host activity homeController stays null, and every later presenter call
        // silently does nothing.
        activity?.let { hostActivity ->
            homeController = NativeHomePresenter(
                hostActivity, nativeHomeView,
                contextConfigController.contextConfig, countryUtil, customerSettingsController, sessionController, sharedPreferences, remoteConfig,
                interactive = true)
        }
        // The magazine section is only switched to visible when the service is configured; it is
        // never hidden here.
        if (contextConfigController.contextConfig.services.magazineService != null) {
            nativeHomeView.findViewById<LinearLayout>(ResourceIds.layout_magazine).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        homeController?.onHomeResumed()
        // Recommendations are requested on every resume, but only for a logged-in session.
        if (sessionController.isLoggedIn()) {
            homeController?.loadRecommendations(contextConfigController.contextConfig.services.recommendationApi)
        }
    }

    fun refreshContent() {
        // Detaching and reattaching rebuilds the fragment's view and presenter; because commit is
        // asynchronous, the next two lines still act on the current view and presenter.
        fragmentManager?.beginTransaction()
            ?.detach(this@NativeHomeFragment)
            ?.attach(this@NativeHomeFragment)
            ?.commit()
        nativeHomeView.invalidate()
        homeController?.loadHomeContent()
    }

    fun pauseContent() {
        homeController?.loadShopProducts()
    }

    fun resumeContent() {
        homeController?.trackSavedProductPosition()
    }

    override fun onRefresh() {
        // The spinner is stopped immediately instead of waiting for the reload to finish.
        nativeHomeView.isRefreshing = false
        refreshContent()
        homeController?.refreshData()
        trackPullToRefresh()
    }

    private fun trackPullToRefresh() {
        // The orientation data is copied into a mutable map so the tab key can be added before the
        // action is sent to MobileCore.
        val data = PageTracker.getOrientationContextData(context).toMutableMap()
        data["app.tab"] = "native_home"
        MobileCore.trackAction("app.pull_to_refresh", data)
    }

    fun updateNativeHome() {
        // The first three arguments are fixed at 0, 0 and null; only the login state and the
        // current config vary.
        nativeHomeView.setBonusPoints(
            0,
            0,
            null,
            sessionController.isLoggedIn(),
            contextConfigController.contextConfig
        )
    }

    companion object {
        fun newInstance() = NativeHomeFragment()
    }
}
