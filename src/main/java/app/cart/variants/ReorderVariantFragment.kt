/*
 * Hosts the reorder screen by inflating a ReorderVariantView and, once the user is logged in,
 * building a ReorderVariantPresenter over it with the context config, country store, feature flags
 * and this fragment as listener. onResume checks the session and either starts SSOLoginActivity or
 * builds the presenter. presenterCreated stops a second presenter from being built before onPause
 * or a new onCreateView resets the flag. Results from other activities arrive in onActivityResult.
 * Presenter callbacks for server errors or missing articles ask the hosting ReorderVariantActivity
 * to show its empty screen with a matching flag.
 */
package app.cart.variants

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.CustomerProfileTracker
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags
import app.dialog.BaseDialogFragment
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.ui.NavigationUtils
import auth.session.SessionManager
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.presentation.login.SSOLoginActivity
import de.belvevel.lib.presentation.reorder.ReorderVariantActivity
import de.belvevel.lib.presentation.reorder.ReorderVariantView
import de.belvevel.lib.ui.util.AlertDialogs
import javax.inject.Inject

class ReorderVariantFragment : BaseDialogFragment(), ReorderVariantPresenter.Listener,
        SSOLoginActivity.SSOLoginListener {

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var countryUtil: CountryStore

    @Inject
    lateinit var sessionController: SessionManager

    @Inject
    lateinit var remoteConfig: FeatureFlags

    private lateinit var reorderVariantView: ReorderVariantView

    /**
     * Guards initPresenter: true once a presenter exists for the current view since the last
     * pause.
     */
    private var presenterCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflateVariantView(inflater, container)
    }

    private fun inflateVariantView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The cast requires the layout root to be a ReorderVariantView. A new view needs its own
        // presenter, so the flag is cleared here.
        reorderVariantView = inflater.inflate(R.layout.fragment_reorder_variant, container, false) as ReorderVariantView
        presenterCreated = false
        return reorderVariantView
    }

    private fun initPresenter() {
        if (presenterCreated) return
        presenterCreated = true
        val contextConfig: ContextConfig = contextConfigController.contextConfig
        // The presenter is not kept in any field of this fragment; it receives the view and this
        // fragment as listener through its constructor.
        ReorderVariantPresenter(activity, reorderVariantView, contextConfig,
                countryUtil, remoteConfig, this)
    }

    private fun checkLoginAndInit() {
        activity?.let {
            if (!sessionController.isLoggedIn) {
                // Login starts with this fragment as SSOLoginListener. The presenter is built
                // later, either by onActivityResult or by a resume that finds a session.
                SSOLoginActivity.start(it, false, "reorder", this)
            } else {
                initPresenter()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume; after a login the presenter that onActivityResult built is
        // not built twice.
        checkLoginAndInit()
    }

    override fun onPause() {
        super.onPause()
        // The next resume builds a fresh presenter, which loads the articles and the cart again.
        presenterCreated = false
    }

    override fun onLoginSuccess() {
        // The isInitialized checks keep the callback from throwing if it runs before injection has
        // filled these fields; the profile is then fetched with the configured services.
        if(::contextConfigController.isInitialized && ::sessionController.isInitialized) {
            CustomerProfileTracker().fetchProfile(contextConfigController.contextConfig.services, sessionController, activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 1357, an OK result builds the presenter, which does nothing if one already
        // exists; any other result closes the activity.
        if (requestCode == 1357) {
            if (resultCode == Activity.RESULT_OK) {
                initPresenter()
            } else {
                activity?.finish()
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // For request 1001 with an OK result, the dialog shows only when the Intent carries
            // isWebFeedbackSuccess set to true; a null Intent or a false flag shows nothing.
            if (data != null) {
                val isWebFeedbackSuccess: Boolean = data.getBooleanExtra("isWebFeedbackSuccess", false)
                if (isWebFeedbackSuccess) {
                    AlertDialogs.showTitledDialog(activity,
                            getString(R.string.dialog_web_feedback_stock_notification_title),
                            getString(R.string.dialog_web_feedback_stock_notification_message)).show()
                }
            }
        }
    }

    override fun onServerError() {
        // The call is skipped when NavigationUtils.isAlive reports the activity as not alive. The
        // cast assumes the host is ReorderVariantActivity; this callback passes true, while
        // onArticleNotFound passes false.
        if (NavigationUtils.isAlive(activity)) {
            (activity as ReorderVariantActivity).showEmptyScreen(true)
        }
    }

    override fun onArticleNotFound() {
        if (NavigationUtils.isAlive(activity)) {
            (activity as ReorderVariantActivity).showEmptyScreen(false)
        }
    }

    companion object {
        fun newInstance(): ReorderVariantFragment { return ReorderVariantFragment() }
    }
}
