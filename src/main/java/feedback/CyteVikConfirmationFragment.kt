/*
 * Dialog fragment that confirms submitted feedback. It inflates a layout whose message comes from
 * an HTML string resource. A tap on that message records a contact-click action and opens the
 * contact path from the context config in BaseWebActivity. Injection in onCreate has to happen
 * before any tap, because the click handler reads contextConfigController.
 */
package feedback

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.ContextConfigController
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.dialog.BaseDialogFragment
import app.media.UrlUtil
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.base.BaseWebActivity

class CyteVikConfirmationFragment(
) : BaseDialogFragment() {

/**
 * Set by FragmentInjector.inject in onCreate. Reading it before then throws
 * UninitializedPropertyAccessException.
 */
lateinit var contextConfigController : ContextConfigController
private fun createView(
    inflater: LayoutInflater,
    container: ViewGroup?
    ): View {
    val view: View = inflater.inflate(R.layout.fragment_in_app_feedback_confirmation, container, false)
    val messageTextView: TextView = view.findViewById<View>(R.id.tv_in_app_feedback_confirmation_message) as TextView
    messageTextView.setOnClickListener { onContactClick(it) }
    // The fromHtml overload that takes flags exists from API 24. Older versions use the
    // single-argument form, which behaves like legacy mode.
    if (Build.VERSION.SDK_INT >= 24) {
        messageTextView.setText(Html.fromHtml(resources.getString(R.string.in_app_feedback_confirmation_message),
        Html.FROM_HTML_MODE_LEGACY))
    }else {
        messageTextView.setText(Html.fromHtml(resources.getString(R.string.in_app_feedback_confirmation_message)))
    }
    return view
    }

    private fun onContactClick(view: android.view.View) {
        MobileCore.trackAction("app.customer_feedback.click: contact", null)

        // The configured contact path is passed through UrlUtil.toAbsoluteUrl before it is
        // launched.
        val url = contextConfigController.contextConfig.website.paths.contact

        BaseWebActivity.launch(context, UrlUtil.toAbsoluteUrl(url))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the injected fields are already set when
        // base-class setup and view creation follow.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        return createView(inflater, container)
    }

    companion object {

        fun newInstance(): CyteVikConfirmationFragment {
            return CyteVikConfirmationFragment()
        }
    }
}
