/*
 * Dialog fragment that lists the context config's options and hands the chosen one to the host's
 * OptionSelectionListener. onCreate runs injection, onCreateView builds a TelvoVikView, and
 * onViewCreated or onResume creates the presenter once. The presenter either fills the view or
 * calls onTelvoVikUnavailable, which shows a server error and finishes. Taps travel from the view
 * through onOptionClicked to optionListener.
 */
package app.telvovik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.BaseDialogFragment
import app.config.ContextConfigController
import de.belvevel.lib.model.TitleAndPath
import dagger.android.support.AndroidSupportInjection as FragmentInjector

class TelvoVikFragment : BaseDialogFragment(), TelvoVikView.OptionClickListener,
        TelvoVikPresenter.TelvoVikUnavailableListener {

    companion object {
        fun newInstance() = TelvoVikFragment()
    }

    lateinit var contextConfigController: ContextConfigController
    private lateinit var telvoVikView: TelvoVikView
    /**
     * Null until initPresenter first runs; after that it is never replaced.
     */
    private var telvoVikPresenter: TelvoVikPresenter? = null
    private lateinit var optionListener: OptionSelectionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected members are in place before the rest
        // of creation.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            createView(inflater, container!!)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initPresenter runs from both onViewCreated and onResume. The null check keeps a single presenter because
        // its constructor immediately shows options or reports unavailability.
        initPresenter()
    }

    override fun onResume() {
        super.onResume()
        initPresenter()
    }

    /**
     * setListener must have been called before any tap, or reading the unset lateinit
     * optionListener throws UninitializedPropertyAccessException.
     */
    override fun onOptionClicked(option: TitleAndPath) {
        optionListener.onOptionSelected(option)
    }

    override fun onTelvoVikUnavailable() {
        showServerErrorAndFinish()
    }

    fun setListener(listener: OptionSelectionListener) {
        optionListener = listener
    }

    private fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        // The view holds this fragment as its OptionClickListener, which routes taps to
        // onOptionClicked.
        telvoVikView = TelvoVikView(inflater, container, context!!, this)
        return telvoVikView.view
    }

    private fun initPresenter() {
        if (telvoVikPresenter == null) {
            telvoVikPresenter = TelvoVikPresenter(activity!!, telvoVikView, contextConfigController.contextConfig,
                    this)
        }
    }

    interface OptionSelectionListener {
        fun onOptionSelected(option: TitleAndPath)
    }
}
