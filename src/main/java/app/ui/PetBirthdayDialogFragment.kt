/*
 * Shows a date picker for a pet's birthday, limited to dates from today's day and month in 1960 up
 * to now, and passes the choice to the parent fragment as a locale-formatted string plus epoch
 * millis. newInstance stores the website language and region in the arguments. onCreate rebuilds
 * the Locale from them and binds the listener to the parent, which must be
 * CreatePetProfileFragment. onCreateDialog then builds the picker.
 */
package app.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import app.imageurl.DateUtils
import app.petprofile2.CreatePetProfileFragment
import de.belvevel.lib.api.model.contextapi.ContextConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PetBirthdayDialogFragment : DialogFragment() {
    lateinit var listener: DateSelectedListener
    lateinit var locale: Locale

    interface DateSelectedListener {
        fun onDateSelected(date: String, millis: Long)
    }

    companion object {
        fun newInstance(contextConfig: ContextConfig): PetBirthdayDialogFragment {
            val dialogFragment = PetBirthdayDialogFragment()
            val language = contextConfig.website.language
            val region = contextConfig.website.region
            val args = Bundle()
            args.putString("EXTRA_LANGUAGE", language)
            args.putString("EXTRA_REGION", region)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    /**
     * The year, month and day given to the callback are ignored; onDateSet reads them back from
     * the picker instead.
     */
    private val dateSetListener =
        DatePickerDialog.OnDateSetListener {
            picker: DatePicker,
            _: Int,
            _: Int,
            _: Int,
            ->
            onDateSet(picker)
        }

    private fun onDateSet(datePicker: DatePicker) {
        // DatePicker months are zero-based, hence +1, and nothing is zero-padded, so 5 March 2020
        // becomes "2020-3-5".
        val date = "${datePicker.year}-${datePicker.month + 1}-${datePicker.dayOfMonth}"
        val formattedDateDisplayed = DateUtils.formatDateShort(date, locale)
        listener.onDateSelected(
            formattedDateDisplayed,
            DateUtils.parseDateMillis(date),
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // The picker opens on today's date; context!! throws if the fragment is not attached.
        val dialog = DatePickerDialog(context!!, dateSetListener, year, month, day)
        val dateFormat = SimpleDateFormat("dd-MM-yyyy")

        // Earliest selectable date is today's day and month in 1960
        val date = dateFormat.parse("$day-${month + 1}-1960")
        dialog.datePicker.minDate = date.time
        // Capping at the current time keeps birthdays out of the future.
        dialog.datePicker.maxDate = System.currentTimeMillis()

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val language = it.getString("EXTRA_LANGUAGE")
            val region = it.getString("EXTRA_REGION")
            // Without arguments, locale stays uninitialised and the first onDateSet throws on
            // access.
            locale = Locale(language, region)
        }
        // The cast throws if there is no parent fragment or if it has another type.
        listener = parentFragment as CreatePetProfileFragment
    }
}
