/*
 * Shows a one-time dialog asking whether the user accepts marketing push notifications, and stores
 * the answer in shared preferences named after the class. The agree and decline buttons save the
 * choice and close the dialog. The privacy text opens the policy web page. Every dismissal
 * rebuilds the notification channels from the stored choice and sets a flag so showIfNeeded will
 * not show the dialog again. The companion object keeps one shared instance and the preference
 * helpers, and each step reports an event through MobileCore.trackAction.
 */
package app.notification.permission

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.FeatureFlags2
import app.core.NotificationHelper
import app.device.ConsentManager
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.media.UrlUtil
import app.resources2.ResourceIds
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.base.BaseWebActivity
import javax.inject.Inject

class PnsPermissionDialog : DialogFragment(), View.OnClickListener {
    /**
     * Prefixes for tracked events. The popup prefix gets ": shown" or ".click: …" appended, and
     * the click prefix gets ": promo_on".
     */
    private val popupEventName = "app.notification_settings.popup"
    private val clickEventName = "app.notification_settings.click"
    /**
     * Set by either button, so onDismiss logs "dialog_close" only when the dialog was closed some
     * other way.
     */
    private var actionTaken = false
    @Inject lateinit var contextConfigController: ContextConfigController
    @Inject lateinit var countryUtil: CountryStore

    /**
     * Runs on every dismissal and does nothing without a context. All channels are deleted and
     * created again, with the marketing channel reflecting the stored answer. Then the don't-show
     * flag is written.
     */
    private fun persistPreferences() {
        context?.let {
            val appContext = it.applicationContext
            NotificationHelper(appContext).apply {
                deleteAllChannels()
                createChannels()
                createMarketingChannel(isMarketingAccepted(it))
            }
            writeDontShowFlag(it)
        }
    }

    private fun bindButtons(confirmButton: Button, declineButton: Button) {
        confirmButton.setOnClickListener(this)
        declineButton.setOnClickListener(this)
    }

    /**
     * Reads the stored flag, so it must run after setMarketingAccepted. SharedPreferences.apply
     * updates the in-memory values at once, so the new value is visible here.
     */
    private fun trackPromoOn() {
        if (isMarketingAccepted(context)) {
            MobileCore.trackAction("$clickEventName: promo_on", null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val privacyHighlightColor = "#3c9700"
        // The placeholder is replaced by bold HTML in green, or in blue when the feature flag is
        // on. HtmlCompat then turns it into styled text.
        var privacyLinkColor = "<font color=$privacyHighlightColor><b>${getString(R.string.notifications_dialog_privacy)}</b></font>"
        if (FeatureFlags2.isPrivacyHighlighted()) {
            privacyLinkColor = "<font color=#000099><b>${getString(R.string.notifications_dialog_privacy)}</b></font>"
        }
        val info = getString(R.string.notifications_dialog_info).replace("{privacy_policy}", privacyLinkColor, false)
        view.findViewById<TextView>(ResourceIds.text_notifications_info).text = androidx.core.text.HtmlCompat.fromHtml(info, 0)
        view.findViewById<TextView>(ResourceIds.text_notifications_info).setOnClickListener(this)

        val marketingButton = view.findViewById<Button>(ResourceIds.button_agree)
        val dismissButton = view.findViewById<Button>(ResourceIds.button_disagree)
        bindButtons(marketingButton, dismissButton)

        context?.let {
            // Without performance consent, a country of type 1 hides the consent-dependent
            // section.
            if (!ConsentManager.isPerformanceConsent(it) && countryUtil.currentCountry.type == 1) {
                view.findViewById<LinearLayout>(ResourceIds.layout_consent_dependent).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the lateinit fields are set before any later
        // callback reads them.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
        // Points the shared reference at this instance, including instances created by the system
        // rather than by getOrCreateInstance.
        permissionDialog = this
        MobileCore.trackAction("$popupEventName: shown", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestFeature must be called before the dialog's content is added, which happens after
        // this method returns the view.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_pns_permission_dialog_test_b, container, false)
    }

    override fun onClick(view: View?) {
        // The clicked view's id is compared with ids looked up in this fragment's view, for the
        // info text and the two buttons.
        when (view?.id) {
            this.view?.findViewById<TextView>(ResourceIds.text_notifications_info)?.id -> {
                BaseWebActivity.launch(context, UrlUtil.baseUrl3 + contextConfigController.contextConfig.website.paths.service)
                MobileCore.trackAction("$popupEventName.click: privacy_policies", null)
            }

            this.view?.findViewById<Button>(ResourceIds.button_agree)?.id -> {
                setMarketingAccepted(context, true)
                actionTaken = true
                trackPromoOn()
                MobileCore.trackAction("$popupEventName.click: ok", null)
                dismiss()
            }

            this.view?.findViewById<Button>(ResourceIds.button_disagree)?.id -> {
                setMarketingAccepted(context, false)
                actionTaken = true
                MobileCore.trackAction("$popupEventName.click: close_button", null)
                dismiss()
            }
        }
    }

    /**
     * super.onDismiss runs first. Preferences are saved on every close path, whether a button was
     * pressed or not.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!actionTaken) MobileCore.trackAction("$popupEventName.click: dialog_close", null)
        persistPreferences()
    }

    companion object {

        /**
         * A single static instance that getOrCreateInstance and onCreate assign and showIfNeeded
         * reuses.
         */
        lateinit var permissionDialog: PnsPermissionDialog

        private fun writeDontShowFlag(context: Context) {
            context.getSharedPreferences(PnsPermissionDialog::class.java.simpleName, Context.MODE_PRIVATE)?.edit()?.apply {
                putBoolean("DONT_SHOW_PNS_PERMISSION_DIALOG_ANYMORE", true)
                apply()
            }
        }

        private fun getOrCreateInstance(): PnsPermissionDialog {
            return if (!::permissionDialog.isInitialized) {
                PnsPermissionDialog().also { permissionDialog = it }
            } else {
                permissionDialog
            }
        }

        /**
         * Returns false when there is no context or nothing is stored yet.
         */
        fun isMarketingAccepted(context: Context?): Boolean {
            if (context != null) {
                return context.getSharedPreferences(PnsPermissionDialog::class.java.simpleName, Context.MODE_PRIVATE)
                    .getBoolean("PNS_DIALOG_MARKETING", false)
            }
            return false
        }

        fun setMarketingAccepted(context: Context?, isAccepted: Boolean) {
            context?.getSharedPreferences(PnsPermissionDialog::class.java.simpleName, Context.MODE_PRIVATE)?.edit()?.run {
                putBoolean("PNS_DIALOG_MARKETING", isAccepted)
                apply()
            }
        }

        @JvmStatic
        fun showIfNeeded(context: Context?, fragmentManager: FragmentManager) {
            val dialog = getOrCreateInstance()
            // A non-null dialog, or a fragment already held under the tag, means the dialog is
            // already showing, so no second show happens.
            // A null context counts as don't-show.
            if (!isDontShowAnymore(context) && !ConsentManager.isInitialized() && dialog.dialog == null &&
                fragmentManager.findFragmentByTag(PnsPermissionDialog::class.java.simpleName) == null) {
                dialog.show(fragmentManager, PnsPermissionDialog::class.java.simpleName)
            }
        }

        /**
         * The flag is set only in writeDontShowFlag, which runs when the dialog is dismissed with
         * a context.
         */
        fun isDontShowAnymore(context: Context?): Boolean {
            return if (context != null) {
                context.getSharedPreferences(PnsPermissionDialog::class.java.simpleName, Context.MODE_PRIVATE)
                    .getBoolean("DONT_SHOW_PNS_PERMISSION_DIALOG_ANYMORE", false)
            } else {
                true
            }
        }
    }
}
