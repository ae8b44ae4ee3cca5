/*
 * Shows a single-choice sort dialog with the current SearchFilters order preselected. A tap stores
 * the chosen option's value in SearchFilters, notifies the listener and closes the dialog.
 */
package search

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import de.bitiba.R
import de.belvevel.lib.model.SortOrderConstants

class SortDialog(private val context: Context, private val listener: SortListener) {

    interface SortListener {
        fun onSortChanged()
    }

    fun show() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.popup_theme))
        builder.setTitle(R.string.search_sort_dialog_text)
        builder.setSingleChoiceItems(
            SortOrderConstants.getDisplayString(context),
            SortOrderConstants.getSelectedSortingPosition(SearchFilters.getSortOrder()),
            ::onSortOptionSelected
        )
        builder.show()
    }

    private fun onSortOptionSelected(dialog: DialogInterface, which: Int) {
        // which is the tapped position, so the display strings must follow the order of
        // CALVAZO_SORT_OPTIONS.
        val option = SortOrderConstants.CALVAZO_SORT_OPTIONS[which]
        // The value is stored before onSortChanged so that the listener's reload already uses the
        // new order.
        SearchFilters.setSearchParams(s = option.value)
        listener.onSortChanged()
        // The dialog is dismissed only after the listener returns.
        dialog.dismiss()
    }
}
