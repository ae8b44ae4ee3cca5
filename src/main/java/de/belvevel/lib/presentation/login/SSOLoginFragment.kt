/*
 * Hosts the login web page. onCreateView inflates the layout, wires pull-to-refresh to a reload
 * and registers a JavascriptBridge under the name belvevelApp. The activity later calls
 * setUpWebView with the controller and start URL, so onCreateView must already have run or the
 * lateinit webview throws. A KeycloakWebViewClient passes navigation decisions to the controller's
 * handleRedirect. After each page load it stops the refresh spinner and updates page tracking.
 */
package de.belvevel.lib.presentation.login

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.PageTracker
import de.bitiba.R
import de.belvevel.lib.presentation.web.CustomWebView
import javax.inject.Inject
import shop.login.KeycloakLoginController
import shop.login.KeycloakWebViewClient
import media.JavascriptBridge
import app.media.UrlUtil
import org.json.JSONObject
import auth.session.SessionManager

class SSOLoginFragment : Fragment(), JavascriptBridge.Callback {
    @Inject
    lateinit var sessionController: SessionManager

    private lateinit var webview: CustomWebView
    private lateinit var mySwipeRefreshLayout: SwipeRefreshLayout

    private fun setLocalStorageItem(key: String, value: String) {
        // Values are quoted as JavaScript string literals so they cannot break out of the script
        webview.evaluateJavascript(
            "window.localStorage.setItem(${JSONObject.quote(key)},${JSONObject.quote(value)});",
            null
        )
    }

    private fun updatePageTracking(url: String?) {
        // The tracker's current values are written to local storage before PageTracker is switched
        // to this URL, so the stored items describe the screen shown before this page.
        setPageTrackingState()
        val pageTracker = PageTracker
        pageTracker.updatePageSection("webview")
        pageTracker.updatePageType("webview")
        // A null url becomes an empty string before the host and path are taken from it.
        pageTracker.updateScreenName(UrlUtil.getHostAndPath(url.orEmpty()))
    }

    // Copies the current page tracking data into the web view's local storage
    private fun setPageTrackingState() {
        setLocalStorageItem("app.page.prvsection", PageTracker.getCurrentPageSection())
        setLocalStorageItem("app.page.prvpagetype", PageTracker.getCurrentPageType())
        setLocalStorageItem("app.page.prvscreenname", PageTracker.getCurrentScreenName())
    }

    fun setUpWebView(presenter: KeycloakLoginController, startUrl: String) {
        webview.webViewClient = KeycloakWebViewClient(object : KeycloakWebViewClient.UrlListener {
            override fun onPageLoaded(url: String?) {
                mySwipeRefreshLayout.isRefreshing = false
                updatePageTracking(url)
            }

            override fun shouldOverrideUrl(url: Uri): Boolean {
                return presenter.handleRedirect(url)
            }
        })

        // The app's cache directory is used as the location passed to setAppCachePath below.
        val appCachePath = webview.context.applicationContext.cacheDir.absolutePath
        webview.settings.javaScriptEnabled = true
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.settings.setAppCacheEnabled(true)
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.setSupportZoom(true)
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false
        webview.settings.domStorageEnabled = true
        // 8 × 1024 × 1024 gives a limit of 8,388,608 bytes; the L suffix makes the product a Long
        // as the setter expects.
        webview.settings.setAppCacheMaxSize(8L * 1024 * 1024)
        webview.settings.setDatabaseEnabled(true)
        webview.settings.setAppCachePath(appCachePath)
        webview.settings.allowFileAccess = true
        webview.settings.setAppCacheEnabled(true)
        webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Cookie acceptance is switched on before loadUrl, so the first request and its redirects
        // already store and send cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true)
        CookieManager.getInstance().setAcceptCookie(true)
        // loadUrl comes last, after the client and settings are set, so the first page load
        // already goes through the KeycloakWebViewClient.
        webview.loadUrl(startUrl)
    }

    override fun onBridgeError(slot: Int) {
    }

    override fun onBridgeReset() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting before super.onCreate ensures sessionController is set before onCreateView
        // hands it to the bridge.
        dagger.android.support.AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_ssologin, container, false)

        mySwipeRefreshLayout = rootView.findViewById(R.id.swipeContainer)
        // A pull reloads the current page; the spinner is turned off again in onPageLoaded once
        // the load completes.
        mySwipeRefreshLayout.setOnRefreshListener { webview.reload() }

        webview = rootView.findViewById(R.id.webview)
        // Expose the JavaScript bridge to the loaded page
        webview.addJavascriptInterface(
            JavascriptBridge(requireContext(), this, sessionController),
            "belvevelApp"
        )

        return rootView
    }
}
