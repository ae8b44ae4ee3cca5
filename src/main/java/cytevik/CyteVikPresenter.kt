/*
 * Collects feedback answers from the view and submits them. The init block registers this object
 * as both the data listener and the action listener of the view. The three answer callbacks store
 * the reason, the rating and the text in lateinit fields, and the first two also log a tracking
 * action. onSubmit logs the tap, builds a client from the context config's customer-settings
 * service, an HTTP client and the current country id, and enqueues the request only when all three
 * answers are set. The result goes to the PresenterListener: onFeedbackSent for a successful
 * response with a body, and showSendError otherwise.
 */
package cytevik

import android.app.Activity
import api.CyteVikClient
import app.core.CountryStore
import app.core.HttpClientFactory
import okhttp3.ResponseBody
import com.adobe.marketing.mobile.MobileCore
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.cytevik.CyteVikRequestBody
import de.belvevel.lib.presentation.cytevik.CyteVikView
import retrofit2.Response
import retrofit2.Call
import retrofit2.Callback

class CyteVikPresenter(val activity: Activity?,
                             cyteVikView: CyteVikView,
                             private val contextConfig: ContextConfig,
                             val countryUtil: CountryStore,
                             val listener: CyteVikPresenter.PresenterListener)
  : CyteVikView.DataListener, CyteVikView.ViewActionListener {

  /**
   * Each field stays uninitialized until its view callback fires, and a later callback overwrites
   * the earlier value.
   */
  lateinit var feedback: String
  lateinit var feedbackType: String
  lateinit var usability: String

  interface PresenterListener {
    fun showSendError()
    fun onFeedbackSent()
  }

  init {
    cyteVikView.setDataListener(this)
    cyteVikView.setViewActionListener(this)
  }

  override fun onFeedbackTextChanged(feedbackText: String) {
    feedback = feedbackText
  }

  override fun onReasonSelected(reason: String) {
    feedbackType = reason
    // The raw reason is appended to the action name, so a reason "bug" is tracked as
    // "app.customer_feedback.intention.click: bug".
    MobileCore.trackAction("app.customer_feedback.intention.click: $reason", null)
  }

  override fun onEaseOfUseChosen(easeOfUse: String) {
    usability = easeOfUse
    MobileCore.trackAction("app.customer_feedback.rating.click: $easeOfUse", null)
  }

  override fun onSubmit() {
    MobileCore.trackAction("app.customer_feedback.click: submit", null)
    val customerSettingsService = contextConfig.services.customerSettingsService
    // When no customer-settings service is configured, a submit only logs the tap and shows no
    // error.
    if (customerSettingsService != null) {
      val httpClient = HttpClientFactory.createClient(activity)
      val countryId = countryUtil.getCurrentCountry().id
      val osVersion = android.os.Build.VERSION.RELEASE
      val request = CyteVikClient(customerSettingsService, httpClient, countryId)
      // only sent once reason, rating and text have all been provided
      if (this::feedbackType.isInitialized && this::usability.isInitialized && this::feedback.isInitialized) {
        request.submitFeedback(CyteVikRequestBody(feedbackType,
            usability,
            feedback,
            osVersion,
            "14.4.0"))
            .enqueue(confirmationCallback)
      }
    }
  }

  /**
   * The callback is only read from onSubmit, after construction has finished, so it is always
   * initialized by the time it is used.
   */
  private val confirmationCallback = object : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
      listener.showSendError()
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
      // A successful status with a null body still counts as a failure.
      if (response.isSuccessful && response.body() != null) {
        listener.onFeedbackSent()
      } else {
        listener.showSendError()
      }
    }
  }
}
