/*
 * Shows the consent dialog with one switch per optional category, an info entry for each category
 * and two buttons that finish the choice. Each switch writes its flag to ConsentManager at once,
 * but the SDKs only change when accept all or confirm selection calls ConsentManager. After that
 * call an Adobe action is tracked, the host activity is finished and the splash screen is
 * launched. Info taps open ConsentDescriptionActivity with the category codes "1" to "4" that
 * ConsentManager also uses, and onResume re-reads the stored flags into the switches.
 */
package app.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.dialog.BaseDialogFragment
import app.resources2.ResourceIds
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.home.onetrust.ConsentDescriptionActivity
import de.belvevel.lib.ui.SplashActivity

class ConsentPreferenceFragment : BaseDialogFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_consent_preference_view, container, false)

    fun yesNo(b: Boolean) = if (b) "yes" else "no"

    /**
     * Puts the same answer under all three categories; used for accept all, where true gives
     * "performance: yes|functional: yes|targeting: yes".
     */
    private fun buildConsentInfo(c: Boolean) = HashMap<String, String>().apply {
        put("app.click.type", "consent")

        put(
            "app.click.info",
            "performance: ${yesNo(c)}" +
                    "|functional: ${yesNo(c)}" +
                    "|targeting: ${yesNo(c)}"
        )
    }

    /**
     * Returns null when the fragment has no context; otherwise it reports the flags as stored,
     * which after confirmSelection are the values the SDK state was set from.
     */
    private fun buildConsentInfoFromPrefs(): Map<String, String>? {
        val ctx = context ?: return null
        return HashMap<String, String>().apply {
            put("app.click.type", "consent")

            put(
                "app.click.info",
                "performance: ${yesNo(ConsentManager.isPerformanceConsent(ctx))}" +
                        "|functional: ${yesNo(ConsentManager.isFunctionalConsent(ctx))}" +
                        "|targeting: ${yesNo(ConsentManager.isTargetingConsent(ctx))}"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One listener serves all six click targets, and onClick tells them apart by view id.
        requireView().findViewById<Button>(ResourceIds.acceptAllButton).setOnClickListener(this)
        requireView().findViewById<Button>(ResourceIds.confirmSelectionButton).setOnClickListener(this)
        requireView().findViewById<TextView>(ResourceIds.necessaryInfoText).setOnClickListener(this)
        requireView().findViewById<ImageView>(ResourceIds.performanceInfoIcon).setOnClickListener(this)
        requireView().findViewById<ImageView>(ResourceIds.functionalInfoIcon).setOnClickListener(this)
        requireView().findViewById<ImageView>(ResourceIds.targetingInfoIcon).setOnClickListener(this)

        // The listener also fires when onResume sets isChecked to a different value, and then
        // writes back the same value it was just read from.
        requireView().findViewById<SwitchCompat>(ResourceIds.performanceSwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(ResourceIds.functionalSwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<SwitchCompat>(ResourceIds.targetingSwitch).setOnCheckedChangeListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createView(inflater, container)

    companion object {
        fun newInstance() = ConsentPreferenceFragment()
    }

    /**
     * Each change is stored immediately, but the SDKs are not updated until a button calls
     * ConsentManager; nothing happens when the fragment has no context.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        context?.let { ctx ->
            when (buttonView?.id) {
                requireView().findViewById<SwitchCompat>(ResourceIds.performanceSwitch).id ->
                    ConsentManager.setPerformanceConsent(ctx, isChecked)

                requireView().findViewById<SwitchCompat>(ResourceIds.functionalSwitch).id ->
                    ConsentManager.setFunctionalConsent(ctx, isChecked)

                requireView().findViewById<SwitchCompat>(ResourceIds.targetingSwitch).id ->
                    ConsentManager.setTargetingConsent(ctx, isChecked)
            }
        }
    }

    override fun onClick(v: View?) {
        activity?.let { host ->
            when (v?.id) {
                // Stores all three categories as granted and applies them before tracking, so the
                // action is sent after the Adobe status has been set to OPT_IN.
                requireView().findViewById<Button>(ResourceIds.acceptAllButton).id -> {
                    ConsentManager.acceptAllConsent(host)
                    MobileCore.trackAction("app.consent_dialog.click: accept_all", buildConsentInfo(true))

                    // The finished host still serves as the context for launching the splash
                    // screen.
                    host.finish()
                    SplashActivity.launch(host)
                }

                // Applies the switch values already stored by onCheckedChanged; the tracked info
                // reads them back afterwards.
                requireView().findViewById<Button>(ResourceIds.confirmSelectionButton).id -> {
                    ConsentManager.confirmSelection(host)
                    MobileCore.trackAction("app.consent_dialog.click: confirm_selection", buildConsentInfoFromPrefs())

                    host.finish()
                    SplashActivity.launch(host)
                }

                // The codes passed below match those ConsentManager uses in its consent string: 1
                // necessary, 2 performance, 3 functional, 4 targeting.
                requireView().findViewById<TextView>(ResourceIds.necessaryInfoText).id -> {
                    MobileCore.trackAction("app.consent_dialog.click: necessary", null)
                    ConsentDescriptionActivity.start(host, "1")
                }

                requireView().findViewById<ImageView>(ResourceIds.performanceInfoIcon).id -> {
                    MobileCore.trackAction("app.consent_dialog.click: performance", null)
                    ConsentDescriptionActivity.start(host, "2")
                }

                requireView().findViewById<ImageView>(ResourceIds.functionalInfoIcon).id -> {
                    MobileCore.trackAction("app.consent_dialog.click: functional", null)
                    ConsentDescriptionActivity.start(host, "3")
                }

                requireView().findViewById<ImageView>(ResourceIds.targetingInfoIcon).id -> {
                    MobileCore.trackAction("app.consent_dialog.click: targeting", null)
                    ConsentDescriptionActivity.start(host, "4")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-reading on every resume picks up flags changed while this dialog was paused, for
        // example by PreferenceDescriptionFragment, which writes the same keys.
        context?.let { ctx ->
            requireView().findViewById<SwitchCompat>(ResourceIds.performanceSwitch).isChecked = ConsentManager.isPerformanceConsent(ctx)
            requireView().findViewById<SwitchCompat>(ResourceIds.functionalSwitch).isChecked = ConsentManager.isFunctionalConsent(ctx)
            requireView().findViewById<SwitchCompat>(ResourceIds.targetingSwitch).isChecked = ConsentManager.isTargetingConsent(ctx)
        }
    }
}
