/*
 * Shows the description of one consent category chosen by a code from "1" to "4". For the optional
 * categories 2 to 4 it also shows a switch bound to that category's flag in ConsentManager.
 * newInstance stores the code and a site id as arguments, onCreateView reads them back, and
 * onViewCreated fills the text and switch before attaching listeners. Two buttons open
 * CookieDescriptionActivity, one with a fixed SDK page and one with a cookie page built from the
 * site id.
 */
package app.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.dialog.BaseDialogFragment
import app.resources2.ResourceIds
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.home.onetrust.CookieDescriptionActivity

class PreferenceDescriptionFragment : BaseDialogFragment(), CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {
    /**
     * Null until onCreateView reads the arguments; while it stays null no category is applied and
     * the switch writes nothing.
     */
    private var consentPreference: String? = null
    /**
     * Starts as 1, but once arguments exist it is replaced by their value, which Bundle.getInt
     * returns as 0 if the key is absent.
     */
    private var siteId: Int = 1

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_preference_description, container, false)
    }

    /**
     * Code "1" shows the necessary layout and no switch, while "2" to "4" show the switch with its
     * label and stored state. Any other code, or a fragment without context, leaves infoText
     * empty, so the description text is cleared.
     */
    private fun applyCategory(category: String) {
        var infoText = ""
        context?.let { context ->
            when (category) {
                "1" -> {
                    infoText = resources.getString(R.string.consent_preferences_strictly_necessary_category_description)
                    requireView().findViewById<RelativeLayout>(ResourceIds.necessaryLayout).visibility =
                        View.VISIBLE

                }
                "2" -> {
                    infoText = resources.getString(R.string.consent_preferences_performance_category_description)
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).visibility = View.VISIBLE
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).text =
                        resources.getString(R.string.consent_preferences_performance_category)
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch)
                        .setChecked(ConsentManager.isPerformanceConsent(context))
                }
                "3" -> {
                    infoText = resources.getString(R.string.consent_preferences_functional_category_description)
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).visibility = View.VISIBLE
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).text =
                        resources.getString(R.string.consent_preferences_functional_category)
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch)
                        .setChecked(ConsentManager.isFunctionalConsent(context))
                }
                "4" -> {
                    infoText = resources.getString(R.string.consent_preferences_targeting_category_description)
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).visibility = View.VISIBLE
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).text =
                        resources.getString(R.string.consent_preferences_targeting_category)
                    requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch)
                        .setChecked(ConsentManager.isTargetingConsent(context))
                }
            }
        }
        // Runs even when there is no context, in which case it sets the empty text.
        requireView().findViewById<TextView>(ResourceIds.descriptionText).text = infoText
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applied before the switch listener is attached, so setChecked inside applyCategory does
        // not call onCheckedChanged and write the flag back.
        consentPreference?.let {
            applyCategory(it)
        }

        requireView().findViewById<SwitchCompat>(ResourceIds.categorySwitch).setOnCheckedChangeListener(this)
        requireView().findViewById<Button>(ResourceIds.showSdkButton).setOnClickListener(this)
        requireView().findViewById<Button>(ResourceIds.showCookiesButton).setOnClickListener(this)
    }

    /**
     * Reads and writes the same field that onCreateView fills from the arguments, so a value set
     * before the view is created is overwritten when arguments are present.
     */
    var siteIdValue: Int
        get() = siteId
        set(value) {
            siteId = value
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        arguments?.let {
            consentPreference = it.getString(KEY_CONSENT_PREFERENCE)
            siteId = it.getInt(KEY_SITE_ID)
        }
        return createView(inflater, container)
    }

    companion object {
        const val KEY_CONSENT_PREFERENCE = "KEY_CONSENT_PREFERENCE"
        const val KEY_SITE_ID = "site_id"

        /**
         * Keeping the code and site id in the arguments Bundle lets onCreateView read them again
         * each time the view is created.
         */
        fun newInstance(
            consentPreference: String,
            siteId: Int
        ): PreferenceDescriptionFragment {
            val fragment = PreferenceDescriptionFragment()
            val args = Bundle()
            args.putString(
                KEY_CONSENT_PREFERENCE,
                consentPreference
            )
            args.putInt(
                KEY_SITE_ID,
                siteId
            )
            fragment.arguments = args
            return fragment
        }

        /**
         * Appends the site id as the site_id query parameter; for example, site id 3 makes the
         * address end with site_id=3.
         */
        fun buildCookiesUrl(siteId: Int): String {
            return "https://consent-pages.example/cookies.html?site_id=$siteId"
        }
    }



    /**
     * Chooses the flag by the stored code rather than by the view, since this screen has only one
     * switch; code "1" has no switch and no case here. Only the flag is written, not the SDK
     * state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        context?.let {
            when (consentPreference) {
                "2" -> ConsentManager.setPerformanceConsent(it, isChecked)
                "3" -> ConsentManager.setFunctionalConsent(it, isChecked)
                "4" -> ConsentManager.setTargetingConsent(it, isChecked)
            }
        }
    }

    /**
     * The SDK button opens a fixed page with true as the last argument, and the cookie button
     * opens the siteId-based page with false; each first tracks an Adobe action.
     */
    override fun onClick(v: View?) {
        activity?.let {
            when (v?.id) {
                requireView().findViewById<Button>(ResourceIds.showSdkButton).id -> {
                    MobileCore.trackAction("app.consent_dialog.click: show_sdk", null)
                    CookieDescriptionActivity.start(
                        it,
                        "https://consent-pages.example/sdks_android_de.html",
                        true
                    )
                }
                requireView().findViewById<Button>(ResourceIds.showCookiesButton).id -> {
                    MobileCore.trackAction("app.consent_dialog.click: show_cookies", null)
                    CookieDescriptionActivity.start(it, buildCookiesUrl(siteId), false)
                }
            }
        }
    }
}
