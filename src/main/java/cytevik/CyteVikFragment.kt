/*
 * Hosts the feedback form as a dialog fragment. onCreate injects dependencies before calling
 * super, onCreateView inflates the layout whose root is the feedback view, and onViewCreated
 * builds a presenter wired to that view, the injected context config and country store, and this
 * fragment as its listener. The presenter reports back through two callbacks: showSendError shows
 * a short toast, and onFeedbackSent hides the feedback card, starts the confirmation screen and
 * finishes the host activity. The presenter is not kept in a field; the view holds it through the
 * listeners it registers on itself.
 */
package cytevik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.config.ContextConfigController
import app.core.CountryStore
import app.dialog.BaseDialogFragment
import app.ui.FeedbackCardPrefs
import de.bitiba.R
import de.belvevel.lib.presentation.cytevik.CyteVikView
import de.belvevel.lib.presentation.cytevik.confirmation.CyteVikConfirmationActivity

class CyteVikFragment : BaseDialogFragment(), CyteVikPresenter.PresenterListener {

  /**
   * Both must be set before onViewCreated runs; reading them unset throws
   * UninitializedPropertyAccessException.
   */
  lateinit var countryUtil: CountryStore
  lateinit var contextConfigController: ContextConfigController
  /**
   * Assigned in createView and read in onViewCreated, so it relies on onCreateView running first,
   * as the fragment lifecycle does.
   */
  private lateinit var cyteVikView: CyteVikView

  companion object {
    fun newInstance(): CyteVikFragment {
      return CyteVikFragment();
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return createView(inflater, container);
  }

  private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
    val inflatedView = inflater.inflate(R.layout.fragment_in_app_feedback, container, false)
    // Throws ClassCastException unless the layout's root view is an CyteVikView.
    cyteVikView = inflatedView as CyteVikView
    return cyteVikView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Building the presenter is enough, since its init block registers it on the view. A new
    // presenter is made each time the view is created, so answers entered before a view recreation
    // are not carried over.
    CyteVikPresenter(activity,
        cyteVikView,
        contextConfigController.contextConfig,
        countryUtil,
        this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection runs before super.onCreate, so both lateinit fields are set before any later
    // lifecycle step reads them.
    dagger.android.support.AndroidSupportInjection.inject(this)
    super.onCreate(savedInstanceState)
  }

  override fun showSendError() {
    val text = resources.getString(R.string.in_app_feedback_send_error_message)
    val duration = Toast.LENGTH_SHORT
    val toast = Toast.makeText(context, text, duration)
    toast.show()
  }

  override fun onFeedbackSent() {
    val activity = activity
    // A null activity means the fragment is no longer attached, and then nothing happens.
    if (activity != null) {
      FeedbackCardPrefs.hideFeedbackCard(activity)
      activity.let {
        CyteVikConfirmationActivity.start(it)
        // Skips finish when the activity is already finishing, so it is not finished twice.
        if (!it.isFinishing) {
          it.finish()
        }
      }
    }
  }
}
