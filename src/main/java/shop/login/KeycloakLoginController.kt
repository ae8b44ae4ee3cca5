/*
 * Drives a web login. Construction builds a login address carrying a random state value and hands
 * it to LoginListener.loadLoginPage, and handleRedirect then inspects each URL passed to it. A
 * redirect with a new authorization code and a matching state is exchanged asynchronously for a
 * token, which is saved in the SessionManager before the listener is told. Login or signup pages
 * seen while logged out are reported as redirects instead.
 */
package shop.login

import android.net.Uri
import api.TokenClient
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.HttpClientFactory
import de.belvevel.lib.api.model.TokenResponse
import java.util.UUID
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import retrofit2.Response
import app.media.PageRouter
import auth.session.SessionManager

class KeycloakLoginController(private val listener: LoginListener, private val contextConfigController: ContextConfigController, private val sessionController: SessionManager, countryUtil: CountryStore, isCheckout: Boolean) {

    private val authApi: TokenClient
    private val state: String?
    private val layoutParam = "layout=checkout"
    private val loginUrlBuilder: PageRouter
    /**
     * Holds the last code exchanged, so a repeated redirect carrying the same code does not start
     * a second token request.
     */
    private var lastCode: String? = null

    interface LoginListener {
        fun loadLoginPage(keycloakLoginController: KeycloakLoginController, loginUrl: String)

        fun onTokenReceived(tokenResponse: TokenResponse)

        fun onTokenFailed()

        fun onLoginRedirect(isSignup: Boolean, page: String)
    }

    init {
        state = UUID.randomUUID().toString()
        val siteId = countryUtil.getCurrentCountry().siteId
        val config = contextConfigController.contextConfig
        val keycloakConfig = config.services.keycloak
        val url = keycloakConfig.baseUrl
        authApi = TokenClient(siteId, url, HttpClientFactory.createClient())
        var loginUrl = keycloakConfig.loginWebsite
        // Parameters are joined with &, so the configured login address is expected to contain a
        // query already; for checkout, "…/auth?x=1" becomes
        // "…/auth?x=1&state=<uuid>&layout=checkout".
        loginUrl = "$loginUrl&state=$state"
        if (isCheckout) {
            loginUrl = "$loginUrl&$layoutParam"
        }
        listener.loadLoginPage(this, loginUrl)
        loginUrlBuilder = PageRouter.getOrCreate(config)
    }

    private fun requestToken(code: String): Boolean {
        val keycloakConfig = contextConfigController.contextConfig.services.keycloak
        authApi.fetchToken(code, keycloakConfig.clientId, keycloakConfig.redirectUrl).enqueue(object : ApiCallback<TokenResponse?> {
            override fun onFailure(call: ApiCall<TokenResponse?>, t: Throwable) {
                listener.onTokenFailed()
            }

            // A response without a body calls onTokenFailed.
            override fun onResponse(call: ApiCall<TokenResponse?>, response: Response<TokenResponse?>) {
                val tokenResponse = response.body()
                if (tokenResponse != null) {
                    sessionController.saveTokenResponse(tokenResponse)
                    listener.onTokenReceived(tokenResponse)
                } else {
                    listener.onTokenFailed()
                }
            }
        })
        // Returns true as soon as the request is queued; success or failure arrives later through
        // the listener.
        return true
    }

    fun handleRedirect(url: Uri): Boolean {
        val code = getCodeParameter(url)
        // A new authorization code with a matching state is exchanged for a token
        if (code != null && code != lastCode && stateMatches(url, state)) {
            lastCode = code
            return requestToken(code)
        } else if (loginUrlBuilder.isLoginPage(url.toString())) {
            if (!sessionController.isLoggedIn()) {
                val signup = loginUrlBuilder.isSignupPage(url.toString())
                // Defaults to forgotpassword unless the URL is a checkout URL, in which case
                // checkout is reported.
                var page = "forgotpassword"
                if (PageRouter.isCheckoutUrl(url.toString())) {
                    page = "checkout"
                }
                listener.onLoginRedirect(signup, page)
                return true
            }
        }
        // False leaves the URL to load normally, including login pages while a session already
        // exists.
        return false
    }
}
