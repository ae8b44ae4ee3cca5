/*
 * Handles the result of a pet profile delete request by showing a dialog on the presenter's
 * activity. A successful response gets a message whose button finishes the activity; a failed call
 * or a non-2xx status gets a server error message instead.
 */
package app.pet.ui

import android.content.DialogInterface
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import de.bitiba.R
import de.belvevel.lib.ui.util.AlertDialogs
import retrofit2.Response

internal class DeleteDialogCallback(private val presenter: PetProfilePresenter) :
    ApiCallback<String> {

  override fun onFailure(call: ApiCall<String>, t: Throwable) {
    AlertDialogs.showMessageDialog(
            presenter.activity,
            presenter.activity.resources.getString(R.string.dialog_server_error_text)
        )
        .show()
  }

  override fun onResponse(call: ApiCall<String>, response: Response<String>) {
    if (response.isSuccessful) {
      val dialog =
          AlertDialogs.showMessageDialog(
              presenter.activity,
              presenter.activity.resources.getString(R.string.dialog_pet_profile_deleted_success)
          ) { dialog: DialogInterface?, which: Int -> presenter.activity.finish() }
      // Not cancelable, so the dialog can only be left through the button that finishes the
      // activity.
      dialog.setCancelable(false)
      dialog.show()
    } else {
      AlertDialogs.showMessageDialog(
              presenter.activity,
              presenter.activity.resources.getString(R.string.dialog_server_error_text)
          )
          .show()
    }
  }
}
