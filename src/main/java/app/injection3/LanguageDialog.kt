/*
 * Prompts users whose device language is French, while the current shop's language differs, for
 * one country id. The companion shows the dialog only when those values fit, no answer is stored
 * in private shared preferences and no fragment with the same tag is attached. Either button
 * stores the answer and dismisses the dialog; yes then opens the domain picker.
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
import java.util.Locale
import de.bitiba.R
import app.core.CountryStore
import app.core.IntentFactory
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.resources2.ResourceIds
import javax.inject.Inject

class LanguageDialog : DialogFragment() {

    @Inject
    lateinit var countryUtil: CountryStore

    companion object LanguageDialogHelper {

        /**
         * False until setShown runs; the preferences file is named after the companion object.
         */
        private fun wasShown(context: Context): Boolean {
            return context.getSharedPreferences(LanguageDialogHelper::class.java.simpleName, Context.MODE_PRIVATE)
                    .getBoolean(KEY_SHOWN, false)
        }

        @JvmStatic
        fun setShown(context: Context) {
            context.getSharedPreferences(LanguageDialogHelper::class.java.simpleName, Context.MODE_PRIVATE)?.run {
                edit()?.run {
                    putBoolean(KEY_SHOWN, true)
                    apply()
                }
            }
        }

        fun shouldShowLanguageDialog(countryId: Int,
                                     language: String,
                                     deviceLanguage: String): Boolean {
            // Example: countryId 25, device language fr and shop language de give true; shop
            // language fr, or device language de, give false.
            return countryId == 25 && deviceLanguage == "fr" && language != deviceLanguage
        }

        @JvmStatic
        fun showIfNeeded(context: Context, fm: FragmentManager, countryUtil: CountryStore) {
            val language = Locale.getDefault().language
            val countryId = countryUtil.currentCountry.countryId
            val countryLanguage = countryUtil.currentCountry.language

            if (shouldShowLanguageDialog(countryId, countryLanguage, language)) {
                val dialog = createDialog()
                // Only a button click sets the flag, so a dialog closed any other way can be shown
                // again on a later call. The tag, LanguageDialog, keeps a second copy from
                // stacking.
                if (!wasShown(context) && fm.findFragmentByTag(dialog.javaClass.simpleName) == null) {
                    dialog.show(fm, dialog.javaClass.simpleName)
                }
            }
        }

        private fun createDialog(): LanguageDialog {
            return LanguageDialog()
        }

        private const val KEY_SHOWN = "language_dialog_was_shown"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view!!.apply {
            findViewById<Button>(ResourceIds.noButton).setOnClickListener { v ->
                setShown(v.context)
                dismiss()
            }
        }

        view!!.apply {
            // Here yes is the answer that opens the domain picker, after the flag is set and the
            // dialog dismissed.
            findViewById<Button>(ResourceIds.yesButton).setOnClickListener { v ->
                setShown(v.context)
                dismiss()
                v.context.startActivity(IntentFactory.createDomainPickerIntent(v.context, countryUtil))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects countryUtil before super.onCreate; the yes listener needs it to build the picker
        // intent.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language_available_dialog, container, false)
    }

}
