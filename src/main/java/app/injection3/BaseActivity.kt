package app.injection3

import android.content.Context
import android.os.Bundle
import android.view.View
import com.adobe.marketing.mobile.MobileCore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lokalise.sdk.LokaliseContextWrapper
import de.bitiba.R
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags
import app.core.PageTracker
import app.injection.InjectorActivity
import app.media.UrlUtil
import javax.inject.Inject

abstract class BaseActivity : InjectorActivity() {
    @Inject
    protected lateinit var countryUtil: CountryStore

    @Inject
    protected lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var remoteConfig: FeatureFlags

    /**
     * Set when the screen's content has to be reloaded at the next chance (after a login, or when
     * the state it was loaded for has changed); whoever reloads clears it.
     */
    @JvmField
    protected var pendingRefresh = false

    private val menuActionNames = LinkedHashMap<Int, String>()

    private fun initMenuActions() {
        // Filled once per activity instance; repeat calls leave the map unchanged.
        if (menuActionNames.isEmpty()) {
            menuActionNames[R.id.action_cart] = "cart"
            menuActionNames[R.id.action_photo] = "upload_product_photo"
            menuActionNames[R.id.action_barcode] = "barcode"
            menuActionNames[R.id.action_search] = "search"
            menuActionNames[R.id.action_home] = "home"
        }
    }

    /**
     * Subclasses return a page name to have a state tracked on every resume; null skips tracking.
     */
    protected open fun getTrackingName(): String? {
        return null
    }

    protected open fun buildTrackingData(trackingName: String): Map<String, String> {
        return PageTracker.getOrientationContextData(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // Every context this activity reads resources from is the Lokalise-wrapped one.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }

    fun trackMenuClick(itemId: Int) {
        // Only ids registered in initMenuActions are tracked; any other menu item is ignored.
        if (menuActionNames.containsKey(itemId)) {
            MobileCore.trackAction("app.menu.click: " + menuActionNames[itemId], null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().log("Starting Activity: " + javaClass.simpleName)
        initMenuActions()
        val currentContextConfig = contextConfigController.contextConfig
        val petProfileFlagKey = FeatureFlags(this).getPetProfileFlagKey()
        // PageTracker and UrlUtil are reconfigured from the current context config each time an
        // activity is created.
        PageTracker.setConfig(petProfileFlagKey, currentContextConfig.website.language)
        UrlUtil.configure(this, currentContextConfig)
        onEnterTransition()
    }

    /**
     * Runs once the subclass's onCreate has set the content view: the view hooks first, then the
     * data hooks.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onInitViews()
        onInitData()
    }

    /** Hook for setting up views after the content view exists; nothing by default. */
    protected open fun onInitViews() {}

    /** Hook for loading data after onInitViews; nothing by default. */
    protected open fun onInitData() {}

    /** Hook run at the end of every onResume; nothing by default. */
    protected open fun onResumeContent() {}

    /** Hook run at the start of every onPause; nothing by default. */
    protected open fun onPauseContent() {}

    /** Back is routed through handleBack, whose default is the usual back step. */
    override fun onBackPressed() {
        handleBack()
    }

    protected open fun handleBack() {
        goBack()
    }

    /** The usual back step: pops the back stack, or finishes this activity. */
    protected fun goBack() {
        super.onBackPressed()
    }

    /** Up (the toolbar's home arrow) is routed through handleUp. */
    override fun onSupportNavigateUp(): Boolean {
        handleUp()
        return true
    }

    protected open fun handleUp() {
        performUpNavigation()
    }

    /** Goes to the declared parent activity; without one, this activity is finished. */
    protected fun performUpNavigation() {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
    }

    /** Hook for refreshing the screen; by default it is rebuilt. */
    protected open fun handleRefresh() {
        reload()
    }

    /** Rebuilds the screen, with its current intent, as after a configuration change. */
    protected fun reload() {
        recreate()
    }

    protected open fun onShowContent() {
        showContent()
    }

    protected open fun onHideContent() {
        hideContent()
    }

    /** Shows the views of the hosted fragments again. */
    protected fun showContent() {
        setContentVisibility(View.VISIBLE)
    }

    /** Hides the views of the hosted fragments (while they load), keeping their layout space. */
    protected fun hideContent() {
        setContentVisibility(View.INVISIBLE)
    }

    private fun setContentVisibility(visibility: Int) {
        for (fragment in supportFragmentManager.fragments) {
            fragment.view?.visibility = visibility
        }
    }

    /** Hook run at the end of onCreate; the platform's window animation unless overridden. */
    protected open fun onEnterTransition() {}

    /** Hook run when the activity finishes; the platform's window animation unless overridden. */
    protected open fun onExitTransition() {}

    protected fun runEnterTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    protected fun runExitTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finish() {
        super.finish()
        onExitTransition()
    }

    override fun onPause() {
        onPauseContent()
        // Runs before super.onPause, unlike the other pause steps.
        PageTracker.markPreviousPage()
        super.onPause()
        FirebaseCrashlytics.getInstance().log("Pausing Activity: " + javaClass.simpleName)
        MobileCore.lifecyclePause()
    }

    override fun onResume() {
        super.onResume()
        MobileCore.setApplication(application)
        MobileCore.lifecycleStart(null)
        val trackingName = getTrackingName()
        if (trackingName != null) {
            // Tracked only after MobileCore has been given the application above.
            PageTracker.trackState(trackingName, buildTrackingData(trackingName))
        }
        PageTracker.checkAccessibility(this)
        onResumeContent()
    }
}
