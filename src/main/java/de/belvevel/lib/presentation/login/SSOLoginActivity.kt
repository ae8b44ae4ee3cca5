/*
 * Runs a login page in a web view hosted by SSOLoginFragment, driven by a KeycloakLoginController
 * that onCreate builds with this activity as its listener. The controller calls back loadLoginPage
 * to set cookies and point the fragment at the login URL, and onLoginRedirect to restart the
 * screen with another sub-state. It calls onTokenReceived or onTokenFailed to end the flow.
 * Callers start the screen through the companion, which stores the listener in a static field
 * shared by every instance. The redirected flag keeps that listener across a restart so the new
 * instance can still notify it, and onDestroy clears it only when the flow really ends.
 */
package de.belvevel.lib.presentation.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import app.core.ProgressDialogs
import app.core.PushNotifications
import de.bitiba.R
import de.belvevel.lib.api.model.TokenResponse
import de.belvevel.lib.ui.util.AlertDialogs
import app.device.ConsentManager
import javax.inject.Inject
import shop.login.KeycloakLoginController
import app.media.WebUtil
import app.resources2.ResourceIds
import auth.session.LoginState
import auth.session.SessionManager

class SSOLoginActivity : BaseActivity(), KeycloakLoginController.LoginListener {

    @Inject
    lateinit var sessionController: SessionManager

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Becomes true once this instance hands off to a new SSOLoginActivity. After that, later
     * onLoginRedirect calls are ignored and onDestroy keeps the shared listener.
     */
    private var redirected = false

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.login_page_title)
        toolbar.setTitleTextAppearance(this, android.R.style.TextAppearance_Medium)
        toolbar.setNavigationIcon(R.drawable.arrow_left_mid)
        toolbar.setNavigationContentDescription(R.string.accessibility_npdp_tool_bar_back_button)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onLoginRedirect(encryptedLogin: Boolean, loginSubstate: String) {
        if (!redirected) {
            // The new login hands its result on to this login's caller.
            redirected = true
            startActivity(Intent(this, SSOLoginActivity::class.java)
                .putExtra("login_sub_state", loginSubstate)
                .putExtra("LOGIN_PAGE_REGISTRATION_ENABLED", encryptedLogin)
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
            // Finishing straight after the hand-off removes this instance from the back stack, so
            // only the new login page remains.
            finish()
        }
    }

    override fun onInitViews() {}

    override fun onInitData() {}

    override fun loadLoginPage(presenter: KeycloakLoginController, websiteUrl: String) {
        WebUtil.setCookiesForUrl(websiteUrl, countryUtil.getCurrentCountry().getDomain())
        val isGdprNoOrWrongSdkState = ConsentManager.initIfRequired(this, remoteConfig, countryUtil)
        if (!isGdprNoOrWrongSdkState) {
            WebUtil.syncMarketingCloudId(websiteUrl)
        }
        // The as-cast expects activity_ssologin to hold an SSOLoginFragment under
        // ResourceIds.loginFragment; a null or different fragment makes the cast throw.
        val loginFragment = supportFragmentManager.findFragmentById(
        ResourceIds.loginFragment) as SSOLoginFragment

        loginFragment.setUpWebView(presenter, websiteUrl)
    }

    override fun onTokenReceived(body: TokenResponse) {
        // A response with an empty refresh token is ignored: no listener call, no result is set
        // and the screen stays open.
        if (body.refreshToken.isNotEmpty()) {
            LoginState.markLoggedInOnce(sharedPreferences)
            loginStateListener?.onLoginSuccess()
            PushNotifications.subscribeIfExpired(application, contextConfigController.getContextConfig(), countryUtil)
            // The activity's own starting intent is returned as result data, so the caller
            // receives RESULT_OK together with the extras it sent, such as login_sub_state.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onTokenFailed() {
        val alertDialog: AlertDialog = AlertDialogs.showRetryDialog(
            this,
            R.string.dialog_server_error_headline,
            R.string.search_server_error_view_text,
            object : AlertDialogs.DialogCallback {
                override fun onPositive() {
                    // Retry restarts the screen with its own intent plus the forward-result flag,
                    // so the new instance reports to the original caller. Setting redirected keeps
                    // onDestroy from clearing the listener.
                    redirected = true
                    this@SSOLoginActivity.startActivity(
                        this@SSOLoginActivity.intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
                    this@SSOLoginActivity.finish()
                }

                override fun onNegative() {
                    // Cancelling finishes without setting redirected, so onDestroy drops the
                    // listener and the caller gets Android's default RESULT_CANCELED.
                    this@SSOLoginActivity.finish()
                }
            }
        )
        // A dialog cannot be shown reliably on a window that is already finishing, so in that case
        // it is built but never shown.
        if (!this.isFinishing) {
            alertDialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so sessionController and sharedPreferences are set
        // before any later step in onCreate reads them.
        app.injection4.AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ssologin)
        ProgressDialogs.setUp(this, contextConfigController.getContextConfig())
        var encryptedLogin = false
        intent?.let {
            encryptedLogin = it.getBooleanExtra("LOGIN_PAGE_REGISTRATION_ENABLED", false)
        }
        // The controller is not kept in a field; this activity works with it only through the
        // LoginListener callbacks it receives.
        KeycloakLoginController(this, contextConfigController, sessionController, countryUtil, encryptedLogin)
        setUpToolbar()
    }

    override fun onDestroy() {
        if (isFinishing && !redirected) {
            loginStateListener = null
        }
        super.onDestroy()
    }

    companion object {

        /**
         * Only one listener is held at a time: each startForResult call replaces the one before.
         * It is cleared when a non-redirected instance finishes.
         */
        private var loginStateListener: SSOLoginListener? = null

        /** The same launcher, for Java callers that write SSOLoginActivity.loginLauncher. */
        @JvmField
        val loginLauncher = this

        /**
         * This overload always uses encryptedLogin false and request code 1357.
         */
        fun start(context: Activity, loginSubState: String?, loginStateListener: SSOLoginListener) {
            startLogin(context, false,loginSubState, loginStateListener)
        }

        /**
         * Every companion launcher ends here. The listener is stored before the activity starts,
         * so it is in place when a token arrives.
         */
        fun startForResult(context: Activity,
                           encryptedLogin: Boolean,
                           loginSubState: String?,
                           requestCode: Int,
                           listener: SSOLoginListener?) {
            loginStateListener = listener

            val intent = Intent(context, SSOLoginActivity::class.java)
            intent.putExtra("login_sub_state", loginSubState)
            intent.putExtra("LOGIN_PAGE_REGISTRATION_ENABLED", encryptedLogin)
            context.startActivityForResult(intent, requestCode)
        }

        fun startLogin(context: Activity,encryptedLogin:Boolean, loginSubState: String?, listener: SSOLoginListener?) {
            // Callers of this overload receive the result under request code 1357 in
            // onActivityResult.
            startForResult(context, encryptedLogin,loginSubState, 1357, listener)
        }

        fun startLogin(context: Activity, encryptedLogin: Boolean, loginSubState: String?, requestCode: Int, listener: SSOLoginListener?) =
            startForResult(context, encryptedLogin, loginSubState, requestCode, listener)

        fun start(context: Activity, encryptedLogin: Boolean, loginSubState: String?, listener: SSOLoginListener?) =
            startLogin(context, encryptedLogin, loginSubState, listener)

        fun start(context: Activity, encryptedLogin: Boolean, loginSubState: String?, requestCode: Int, listener: SSOLoginListener?) =
            startForResult(context, encryptedLogin, loginSubState, requestCode, listener)

        /**
         * Delegates to the three-argument start, so encryptedLogin is false and the request code
         * is 1357.
         */
        fun launch(context: Activity, loginSubState: String?, listener: SSOLoginListener) = start(context, loginSubState, listener)
    }

    /**
     * Told when this screen has logged the user in, before it finishes with RESULT_OK.
     */
    interface SSOLoginListener {
        /**
         * The empty default body lets implementers leave the method out.
         */
        fun onLoginSuccess() {}
    }
}
