/*
 * Keeps the user's consent choices for the performance, functional and targeting categories, a
 * dialog-shown flag and a derived web consent string in one private SharedPreferences file, and
 * pushes the resulting privacy state to Adobe MobileCore and Firebase Analytics. Callers write
 * category flags through the setters. An accept, reject or confirm call then runs
 * applyConsentState, which sets the SDK state from the performance flag alone, marks the dialog as
 * shown and rebuilds the consent string. Before the dialog has been shown, initIfRequired forces
 * an unknown, opted-out state and records an in-memory initialized flag.
 */
package app.device

import android.content.Context
import app.core.CountryStore
import app.core.FeatureFlags
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.MobilePrivacyStatus
import com.google.firebase.analytics.FirebaseAnalytics

object ConsentManager {
    /**
     * Used as the SharedPreferences file name for every read and write here, so all keys below
     * live in one file; changing it makes every stored choice read as its default.
     */
    private val TAG = ConsentManager::class.java.simpleName

    private const val CONSENT_KEY_PERFORMANCE = "CONSENT_KEY_PERFORMANCE"
    private const val CONSENT_KEY_FUNCTIONAL = "CONSENT_KEY_FUNCTIONAL"
    private const val CONSENT_KEY_TARGETING = "CONSENT_KEY_TARGETING"
    /**
     * Holds the full "otConsentString=..." value built by updateConsentString, not only the list
     * of categories.
     */
    private const val WEB_CONSENT_QUERY_STRING = "WEB_CONSENT_QUERY_STRING"

    @JvmStatic
    fun saveWebQueryString(context: Context, query: String) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following read in the same process already sees the new value.
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = preferences?.edit()
        editor?.let {
            it.putString(WEB_CONSENT_QUERY_STRING, query)
            it.apply()
        }
    }

    @JvmStatic
    fun getWebConsentQueryString(context: Context): String? =
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            .getString(WEB_CONSENT_QUERY_STRING, null)

    private const val IS_CONSENT_DIALOG_SHOWN = "IS_CONSENT_DIALOG_SHOWN"

    /**
     * Each setter writes only its own key and changes no SDK state; the choice reaches the SDKs
     * only when applyConsentState runs.
     */
    @JvmStatic
    fun setPerformanceConsent(context: Context, value: Boolean) {
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = preferences?.edit()
        editor?.let {
            it.putBoolean(CONSENT_KEY_PERFORMANCE, value)
            it.apply()
        }
    }

    @JvmStatic
    fun setFunctionalConsent(context: Context, value: Boolean) {
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = preferences?.edit()
        editor?.let {
            it.putBoolean(CONSENT_KEY_FUNCTIONAL, value)
            it.apply()
        }
    }


    @JvmStatic
    fun setTargetingConsent(context: Context, value: Boolean) {
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = preferences?.edit()
        editor?.let {
            it.putBoolean(CONSENT_KEY_TARGETING, value)
            it.apply()
        }
    }

    /**
     * Unset categories read as false, so a fresh install counts as no consent for performance,
     * functional and targeting.
     */
    @JvmStatic
    fun isPerformanceConsent(context: Context): Boolean =
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(CONSENT_KEY_PERFORMANCE, false)

    @JvmStatic
    fun isFunctionalConsent(context: Context): Boolean =
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(CONSENT_KEY_FUNCTIONAL, false)

    @JvmStatic
    fun isTargetingConsent(context: Context): Boolean =
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(CONSENT_KEY_TARGETING, false)

    @JvmStatic
    fun shouldShowConsent(context: Context?): Boolean {
        context ?: return true
        val webConsentString = getWebConsentQueryString(context)
        webConsentString ?: return true

        return isFunctionalConsent(context)
    }

    @JvmStatic
    fun markConsentDialogShown(context: Context) {
        val preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val editor = preferences?.edit()
        editor?.let {
            it.putBoolean(IS_CONSENT_DIALOG_SHOWN, true)
            it.apply()
        }
    }

    @JvmStatic
    fun isConsentDialogShown(context: Context): Boolean =
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(IS_CONSENT_DIALOG_SHOWN, false)


    /**
     *  Grants performance, functional and targeting consent in the user's preferences.
     *  Then applies the SDK's consent state according to these categories.
     */
    @JvmStatic
    fun acceptAllConsent(context: Context) {
        // Flags are written first because applyConsentState reads them back from preferences; the
        // in-memory update done by apply() makes the new values visible to that read.
        setAllConsent(context, true)
        applyConsentState(context)
    }

    /**
     *  Applies the currently stored consent selection to the mobile SDKs.
     */
    @JvmStatic
    fun confirmSelection(context: Context) {
        // Writes no flag itself: it applies whatever the switches have already stored.
        applyConsentState(context)
    }

    /**
     * Revokes performance, functional and targeting consent and applies the resulting state.
     */
    @JvmStatic
    fun rejectAllConsent(context: Context) {
        setAllConsent(context, false)
        applyConsentState(context)
    }

    /**
     * Starts the consent flow when the consent dialog is enabled and has not been shown yet.
     * Returns true if the flow was started.
     */
    @JvmStatic
    fun initIfRequired(
        context: Context,
        remoteConfig: FeatureFlags,
        countryUtil: CountryStore
    ): Boolean {
        countryUtil.getCurrentCountry().getCode()

        // Both conditions must hold; with the dialog disabled remotely, or already shown once,
        // nothing is changed and false is returned.
        if (remoteConfig.isConsentDialogEnabled() && !isConsentDialogShown(context)) {
            // Set only here and kept in memory, so it is false again in every new process until
            // this branch runs.
            initialized = true
            applyUnknownStatus(context, remoteConfig, countryUtil)
            return true
        }

        return false
    }

    private var initialized: Boolean = false

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun applyUnknownStatus(
        context: Context,
        remoteConfig: FeatureFlags,
        countryUtil: CountryStore
    ) {
        // Checks the same conditions as initIfRequired, so calling it directly after the dialog
        // has been shown changes nothing.
        if (remoteConfig.isConsentDialogEnabled()) {
            if (!isConsentDialogShown(context)) {
                // Sets the Adobe status to UNKNOWN rather than OPT_OUT; applyOptOut then turns
                // Firebase collection and functional consent off and saves the string, e.g.
                // "otConsentString=1:1,2:0,3:0,4:0" when no category was stored yet.
                MobileCore.setPrivacyStatus(MobilePrivacyStatus.UNKNOWN)
                applyOptOut(context)
            }
        }
    }

    /**
     * Opts out of tracking when tracking is disabled for the app in the remote config.
     */
    @JvmStatic
    fun applyOptOutFromConfig(context: Context, remoteConfig: FeatureFlags, countryUtil: CountryStore) {
        // Unlike applyConsentState, this leaves the performance and targeting flags and the
        // dialog-shown flag untouched.
        if (remoteConfig.isTrackingDisabled()) {
            MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_OUT)
            applyOptOut(context)
        }
    }

    /**
     * Disables analytics collection and functional consent
     */
    private fun applyOptOut(context: Context) {
        // Functional consent is cleared before the string is rebuilt, so the saved string always
        // carries 3:0 after this call.
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false)
        setFunctionalConsent(context, false)
        updateConsentString(context)
    }

    /**
     * Applies the current state of the performance consent to the mobile SDKs.
     */
    private fun applyConsentState(context: Context) {
        // Only the performance flag decides the Adobe status and Firebase collection; functional
        // and targeting affect just the saved consent string.
        if (isPerformanceConsent(context)) {
            MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_IN)
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true)
        } else {
            MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_OUT)
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false)
        }

        // Marking the dialog as shown here means later initIfRequired calls return false,
        // whichever choice was made.
        markConsentDialogShown(context)
        updateConsentString(context)
    }

    private fun setAllConsent(context: Context, value: Boolean) {
        setPerformanceConsent(context, value)
        setFunctionalConsent(context, value)
        setTargetingConsent(context, value)
    }

    /**
     * Maps a flag to the 1 or 0 written into the consent string.
     */
    fun toFlag(bool: Boolean): Int {
        return if (bool) {
            1
        } else {
            0
        }
    }

    // "1" is the strictly necessary category, which is always granted
    private fun consentValueFor(context: Context, category: String): Int =
        when (category) {
            "1" -> 1
            "2" -> toFlag(isPerformanceConsent(context))
            "3" -> toFlag(isFunctionalConsent(context))
            "4" -> toFlag(isTargetingConsent(context))
            else -> 0
        }


    /**
     * Builds the pairs in fixed order 1 to 4 from the stored flags; for example, performance on,
     * functional off and targeting on saves "otConsentString=1:1,2:1,3:0,4:1".
     */
    private fun updateConsentString(context: Context) {
        val postfix = listOf(
            "1:${consentValueFor(context, "1")}",
            "2:${consentValueFor(context, "2")}",
            "3:${consentValueFor(context, "3")}",
            "4:${consentValueFor(context, "4")}"
        ).joinToString(",") { it }

        "String to send in webview = $postfix"
        saveWebQueryString(
            context,
            "otConsentString=$postfix"
        )
    }
}
