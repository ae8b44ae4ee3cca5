package app.petprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.PetProfileClient
import app.config.ContextConfigController
import app.core.HttpClientFactory
import app.dialog.BaseDialogFragment
import app.imageurl.ApiConfig
import auth.session.SessionManager
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.presentation.login.SSOLoginActivity
import de.belvevel.lib.presentation.petprofile.PetHomeView
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileActivity
import de.belvevel.lib.presentation.petprofile.petdetail.PetDetailActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.LinkedHashMap
import javax.inject.Inject

/**
 * The "My pet" tab of the home screen: the user's pet profiles, or the introduction pages when
 * there is none yet (or nobody is logged in), or the error pages when they could not be loaded.
 */
class PetHomeFragment : BaseDialogFragment(), PetHomeView.PetHomeListener, SSOLoginActivity.SSOLoginListener {

    @Inject
    lateinit var contextConfigController: ContextConfigController

    @Inject
    lateinit var sessionController: SessionManager

    /**
     * Null while the fragment has no view; a late server answer is then dropped.
     */
    private var petHomeView: PetHomeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the fields are set before anything reads them.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pet_home, container, false).apply {
            // The layout root must be a PetHomeView, or this cast throws.
            petHomeView = (this as PetHomeView).also { it.setPetViewListener(this@PetHomeFragment) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Profiles may have been created, edited or deleted on another screen meanwhile.
        initPresenter()
    }

    override fun onDestroyView() {
        petHomeView = null
        super.onDestroyView()
    }

    /**
     * Loads the pet profiles of the logged-in user and shows them. Without a login or without a
     * pet profile service there is nothing to load, and the introduction pages are shown.
     */
    fun initPresenter() {
        val view = petHomeView ?: return
        val contextConfig = contextConfigController.contextConfig
        val petProfileService = contextConfig.services.myPetProfileService
        if (!sessionController.isLoggedIn() || petProfileService == null) {
            view.stopRefreshing()
            view.setPetProfileIntroductionAdapter(introductionPages())
            return
        }

        val locale = contextConfig.website.languageRegionWithHyphen
        val domain = ApiConfig.extractHost(contextConfig.website.baseUrl)
        val client = PetProfileClient(petProfileService, locale, domain, HttpClientFactory.createClient(activity))
        client.getPetProfiles().enqueue(object : Callback<List<PetProfileResponse>> {
            override fun onResponse(call: Call<List<PetProfileResponse>>, response: Response<List<PetProfileResponse>>) {
                val homeView = petHomeView ?: return
                homeView.stopRefreshing()
                val profiles = response.body()
                when {
                    !response.isSuccessful || profiles == null -> homeView.showError(errorPages())
                    profiles.isEmpty() -> homeView.setPetProfileIntroductionAdapter(introductionPages())
                    else -> homeView.setPetProfileAdapter(profiles)
                }
            }

            override fun onFailure(call: Call<List<PetProfileResponse>>, t: Throwable) {
                petHomeView?.let {
                    it.stopRefreshing()
                    it.showError(errorPages())
                }
            }
        })
    }

    override fun onRetryClicked() {
        initPresenter()
    }

    /**
     * Creating a profile needs a login; a logged-out user logs in first and goes on to the form
     * from onLoginSuccess.
     */
    override fun onCreateClicked() {
        val hostActivity = activity ?: return
        if (sessionController.isLoggedIn()) {
            CreatePetProfileActivity.start(hostActivity)
        } else {
            SSOLoginActivity.start(hostActivity, "pet_profile", this)
        }
    }

    override fun onLoginSuccess() {
        activity?.let { CreatePetProfileActivity.start(it) }
    }

    override fun onPetProfileSelected(petProfile: PetProfileResponse) {
        context?.let { PetDetailActivity.start(it, petProfile) }
    }

    /**
     * The introduction pages, picture to text, in the order they are shown.
     */
    private fun introductionPages(): LinkedHashMap<Int, Int> {
        val pages = LinkedHashMap<Int, Int>()
        pages[R.drawable.dog] = R.string.pet_home_usp_products
        pages[R.drawable.cat] = R.string.pet_home_usp_articles
        pages[R.drawable.allpets] = R.string.pet_home_usp_offers
        return pages
    }

    private fun errorPages(): LinkedHashMap<Int, Int> {
        val pages = LinkedHashMap<Int, Int>()
        pages[R.drawable.paw_2] = R.string.pet_home_error_text
        return pages
    }

    companion object {
        fun newInstance() = PetHomeFragment()
    }
}
