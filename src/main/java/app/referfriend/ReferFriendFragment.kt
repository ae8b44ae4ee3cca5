package app.referfriend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.CountryStore
import app.dialog.BaseDialogFragment
import auth.session.SessionManager
import app.config.ContextConfigController
import de.bitiba.R
import de.belvevel.lib.presentation.home.referfriend.ReferFriendView
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import javax.inject.Inject

class ReferFriendFragment : BaseDialogFragment() {
    @Inject
    lateinit var countryUtil: CountryStore
    @Inject
    lateinit var contextConfigController: ContextConfigController
    @Inject
    lateinit var sessionController: SessionManager

    private lateinit var referFriendView: ReferFriendView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are already set when the base call
        // executes.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateView(inflater, container)
    }

    private fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        // The layout root must be a ReferFriendView, or this cast throws ClassCastException.
        referFriendView = inflater
            .inflate(R.layout.fragment_referfriend, container, false) as ReferFriendView
        return referFriendView

    }

    override fun onStart() {
        super.onStart()
        // The presenter is not stored here; its init sets itself as the view's listener.
        // referFriendView must already be set by onCreateView, or the lateinit access throws. activity
        // returning null throws here.
        ReferFriendPresenter(
            activity = activity!!,
            view = referFriendView,
            contextConfig = contextConfigController.contextConfig,
            countryUtil = countryUtil,
            sessionController = sessionController
        )
    }

    companion object Companion {
        fun newInstance(args: Bundle?): ReferFriendFragment {
            val referFriendFragment = ReferFriendFragment()
            referFriendFragment.arguments = args
            return referFriendFragment
        }
    }
}
