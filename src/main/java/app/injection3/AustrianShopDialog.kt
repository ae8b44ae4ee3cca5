/*
 * Shows a prompt to users of the Austrian shop and remembers that they answered. The companion
 * decides whether to show it from the current country, a flag in private shared preferences and
 * whether a fragment with the same tag is already attached. Both buttons set that flag, so the
 * prompt stops appearing after any click. The dialog tracks its showing and each click as
 * MobileCore actions built from one prefix.
 */
package app.injection3

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import app.core.CountryStore
import app.core.IntentFactory
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.resources2.ResourceIds
import javax.inject.Inject

class AustrianShopDialog : DialogFragment() {

    private val trackingPrefix = "app.atshop_transition_popup"

    @Inject
    lateinit var countryUtil: CountryStore

    companion object AustrianShopDialogHelper {

        /**
         * Reads a preferences file named after the companion object; the flag stays false until
         * markDontShowAgain runs.
         */
        fun isDontShowAgain(context: Context): Boolean {
            return context.getSharedPreferences(AustrianShopDialogHelper::class.java.simpleName, Context.MODE_PRIVATE)
                    .getBoolean(KEY_DONT_SHOW, false)
        }

        @JvmStatic
        fun markDontShowAgain(context: Context) {
            context.getSharedPreferences(AustrianShopDialogHelper::class.java.simpleName, Context.MODE_PRIVATE)?.run {
                edit()?.run {
                    putBoolean(KEY_DONT_SHOW, true)
                    apply()
                }
            }
        }

        // 33 is the country id of the Austrian shop
        private fun isAustrianCountry(countryId: Int): Boolean {
            return countryId == 33
        }

        @JvmStatic
        fun showIfNeeded(context: Context, fm: FragmentManager, countryUtil: CountryStore) {
            if (isAustrianCountry(countryUtil.currentCountry.countryId)) {
                val dialog = createDialog()
                // The tag is the class's simple name, AustrianShopDialog, so a second call while
                // one is attached finds it and shows nothing. The fresh instance is then
                // discarded. Only a button click sets the flag, so closing the dialog otherwise
                // lets it show again.
                if (!isDontShowAgain(context) && fm.findFragmentByTag(dialog.javaClass.simpleName) == null) {
                    dialog.show(fm, dialog.javaClass.simpleName)
                }
            }
        }

        private fun createDialog(): AustrianShopDialog {
            return AustrianShopDialog()
        }

        private const val KEY_DONT_SHOW = "dont_show_austrian_shop_dialog_anymore"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so countryUtil is set before the no listener
        // reads it.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)

        MobileCore.trackAction("$trackingPrefix: shown", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout shows.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_austrian_shop_available_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.apply {

            // No leads away from this shop: the flag is set and the dialog dismissed before the
            // domain picker starts.
            findViewById<Button>(ResourceIds.noButton).setOnClickListener { v ->
                markDontShowAgain(v.context)
                dismiss()
                v.context.startActivity(IntentFactory.createDomainPickerIntent(v.context, countryUtil))
                MobileCore.trackAction(trackingPrefix + ".click: no", null)
            }
        }

        view!!.apply {
            findViewById<Button>(ResourceIds.yesButton).setOnClickListener { v ->
                markDontShowAgain(v.context)
                dismiss()
                MobileCore.trackAction(trackingPrefix + ".click: yes", null)
            }
        }
    }
}
