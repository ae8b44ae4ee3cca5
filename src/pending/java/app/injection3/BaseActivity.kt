package app.injection3

import android.content.Context
import android.os.Bundle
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

    protected open fun buildTrackingData(trackingName: String): Map<String, String?> {
        return PageTracker.getOrientationContextData(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // Every context this activity reads resources from is the Lokalise-wrapped one.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }

    fun trackMenuClick(itemId: Int) {
        // Only ids registered in initMenuActions are tracked; any other menu item is ignored.
        if (menuActionNames.containsKey(itemId)) {
            MobileCore.o("app.menu.click: " + menuActionNames[itemId], null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().c("Starting Activity: " + javaClass.simpleName)
        initMenuActions()
        val currentContextConfig = contextConfigController.contextConfig
        val petProfileFlagKey = FeatureFlags(this).getPetProfileFlagKey()
        // PageTracker and UrlUtil are reconfigured from the current context config each time an
        // activity is created.
        PageTracker.setConfig(petProfileFlagKey, currentContextConfig.website.language)
        UrlUtil.configure(this, currentContextConfig)
    }

    override fun onPause() {
        // Runs before super.onPause, unlike the other pause steps.
        PageTracker.markPreviousPage()
        super.onPause()
        FirebaseCrashlytics.getInstance().c("Pausing Activity: " + javaClass.simpleName)
        MobileCore.h()
    }

    override fun onResume() {
        super.onResume()
        MobileCore.setApplication(application)
        MobileCore.i(null)
        val trackingName = getTrackingName()
        if (trackingName != null) {
            // Tracked only after MobileCore has been given the application above.
            PageTracker.trackState(trackingName, buildTrackingData(trackingName))
        }
        PageTracker.checkAccessibility(this)
    }
}
