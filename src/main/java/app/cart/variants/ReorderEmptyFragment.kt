/*
 * Shows a dialog with a title, a message and one action button, whose texts and click behaviour
 * depend on two boolean flags in its arguments. newInstance attaches the caller's Bundle as
 * arguments, and onViewCreated reads them after onCreateView has inflated the layout. One flag
 * makes the button open a web page built from a base URL and the configured reorder path. The
 * other flag makes the button restart ReorderVariantActivity. In both cases a click records an
 * analytics action through MobileCore.trackAction and then finishes the hosting activity.
 */
package app.cart.variants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.config.ContextConfigController
import app.dialog.BaseDialogFragment
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.media.UrlUtil
import app.resources2.ResourceIds
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.reorder.ReorderVariantActivity
import javax.inject.Inject

class ReorderEmptyFragment : BaseDialogFragment() {

    @Inject
    lateinit var contextConfigController: ContextConfigController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so contextConfigController is filled before any
        // later lifecycle step or click listener reads it.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reorder_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, or with neither flag true, the layout keeps its own texts and the
        // button gets no listener. The when takes the first true branch, so if both flags are set
        // only the data-not-available case applies.
        arguments?.let {
            when {
                it.getBoolean("REORDER_DATA_NOT_AVAILABLE", false) -> {
                    requireView().findViewById<TextView>(ResourceIds.titleText).text = resources.getString(R.string.reorder_empty_title)
                    requireView().findViewById<TextView>(ResourceIds.messageText).text = resources.getString(R.string.reorder_empty_message)
                    requireView().findViewById<Button>(ResourceIds.actionButton).text = resources.getString(R.string.reorder_order_overview_button)
                    requireView().findViewById<Button>(ResourceIds.actionButton).setOnClickListener {
                        MobileCore.trackAction("app.reorder.click: empty_order_overview", null)
                        // The URL is UrlUtil.baseUrl3 followed by the reorder path from the
                        // current context config, read at click time rather than when the view is
                        // built.
                        BaseWebActivity.launch(activity, UrlUtil.baseUrl3 + contextConfigController.contextConfig.website.paths.reorder)
                        activity?.finish()
                    }
                }
                it.getBoolean("REORDER_SERVICE_FAILURE", false) -> {
                    requireView().findViewById<TextView>(ResourceIds.titleText).text = resources.getString(R.string.reorder_error_title)
                    requireView().findViewById<TextView>(ResourceIds.messageText).text = resources.getString(R.string.reorder_error_message)
                    requireView().findViewById<Button>(ResourceIds.actionButton).text = resources.getString(R.string.reorder_error_try_again_button)
                    requireView().findViewById<Button>(ResourceIds.actionButton).setOnClickListener {
                        MobileCore.trackAction("app.reorder.click: error_retry", null)
                        // The reorder flow starts again in a new ReorderVariantActivity before the
                        // current one finishes. If the fragment is already detached, activity is
                        // null and the click does nothing beyond tracking.
                        activity?.let {
                            ReorderVariantActivity.start(it)
                            it.finish()
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The Bundle is used as given, so it must carry the flag keys read in onViewCreated;
         * otherwise the screen shows the layout defaults.
         */
        fun newInstance(extras: Bundle): ReorderEmptyFragment {
            return ReorderEmptyFragment().also { fragment -> fragment.arguments = extras }
        }
    }
}
