/*
 * Drives the pet profile detail screen. It builds the pet profile and magazine API clients from
 * the context configuration, binds the profile to the fragment, and loads brand recommendations
 * and the magazine menu for the pet type. petProfile is the shared state: binding, the edit and
 * delete menu actions and the magazine request all read it, and loadPetProfiles replaces it with
 * the server's copy. Delete goes through a confirm dialog and DeleteDialogCallback, which reads
 * activity from here. Results come back through Retrofit callbacks to the fragment or to
 * PetProfileListener.
 */
package app.pet.ui

import android.content.SharedPreferences
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import api.MagazineClient
import api.PetProfileClient
import api.RecommendationClient
import app.config.ContextConfigController
import app.core.CountryStore
import app.core.HttpClientFactory
import app.core.FeatureFlags2
import app.core.UserSettings
import app.imageurl.ApiConfig
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.recommendations.RecommendationsController
import app.resources2.ResourceIds
import app.ui.NavigationUtils
import auth.session.SessionManager
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.magazine.MenuExportV4
import de.belvevel.lib.api.model.petprofile.getTranslationList
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.api.model.recommendation.RecommendationResponse
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileActivity
import de.belvevel.lib.ui.util.AlertDialogs
import retrofit2.Response

class PetProfilePresenter(
  internal val activity: FragmentActivity,
  private val fragment: PetDetailFragment,
  private var petProfile: PetProfileResponse,
  contextConfigController: ContextConfigController,
  private val sessionController: SessionManager,
  private val countryUtil: CountryStore,
  private val customerSettingsController: UserSettings,
  private val sharedPreferences: SharedPreferences,
  private val listener: PetProfileListener,
) {

  /**
   * Null when the configuration has no magazine service. The magazine request is then skipped by
   * the safe call.
   */
  private var magazineApi: MagazineClient? = null
  private val contextConfig = contextConfigController.contextConfig
  private var recommendationsController: RecommendationsController? = null
  /**
   * Null when there is no configuration or no pet profile service. In that case deleting and
   * loadPetProfiles send nothing.
   */
  private var petProfileApi: PetProfileClient? = null

  init {
    val httpClient = HttpClientFactory.createClient(activity)
    val contextConfig = contextConfigController.contextConfig

    if (contextConfig != null) {
      val locale = contextConfig.website.languageRegionWithHyphen
      val services = contextConfig.services
      val myPetProfileService = services.myPetProfileService

      if (myPetProfileService != null) {
        // The client gets only the host of the website base URL, not the whole URL.
        val domain = ApiConfig.extractHost(contextConfig.website.baseUrl)
        petProfileApi = PetProfileClient(myPetProfileService, locale, domain, httpClient)
      }

      val magazineService = services.magazineService
      if (magazineService != null) {
        // Built without the activity, unlike the pet profile client above.
        val magazineHttpClient = HttpClientFactory.createClient()
        magazineApi = MagazineClient(magazineService, magazineHttpClient)
      }
    }
    // Bound after the clients exist, so its magazine menu request is sent.
    bindPetProfile(petProfile)
  }

  private fun confirmDelete(id: Long) {
    AlertDialogs.showConfirmDialog(
        activity,
        activity.resources.getString(R.string.menu_option_pet_delete),
        activity.resources.getString(R.string.dialog_pet_profile_delete_msg),
        object : AlertDialogs.DialogCallback {
          override fun onPositive() {
            MobileCore.trackAction("app.menu.click: pet_delete", null)
            // The callback shows the result dialog and finishes the activity on success. Without a
            // pet profile client the tap is still tracked, but nothing is sent.
            petProfileApi?.deletePetProfile(id)?.enqueue(DeleteDialogCallback(this@PetProfilePresenter))
          }

          override fun onNegative() {
            // no-op
          }
        }
            )
        .show()
  }

  private fun bindPetProfile(profile: PetProfileResponse) {
    // When NavigationUtils.isAlive reports the activity gone, nothing is bound and neither request
    // starts.
    if (NavigationUtils.isAlive(activity)) {
      fragment.bindPetProfile(profile)
      // The field is updated before loadMagazineMenu runs, because that method reads the pet type
      // from the field rather than from the argument.
      petProfile = profile
      fragment.petProfile = profile

      val recommendationsContainer =
          fragment.view?.findViewById<View>(ResourceIds.view_recommendations_container)
      // Throws if the fragment has no view yet or the container is not found, so binding must
      // happen after the fragment's view exists.
      loadRecommendations(recommendationsContainer!! as ViewGroup, profile)

      loadMagazineMenu()
    }
  }

  fun loadMagazineMenu() {
    val currentCountry = countryUtil.currentCountry
    // A failure, an unsuccessful status or an empty body hides the menu; only a non-null body is
    // displayed.
    magazineApi
        ?.getMenuExportByPetType(
            currentCountry.id,
            petProfile.petType.key,
            contextConfig.website.languageAndRegion
        )
        ?.enqueue(
            object : ApiCallback<MenuExportV4> {
              override fun onFailure(call: ApiCall<MenuExportV4>, t: Throwable) {
                fragment.hideNavigationMenu()
              }

              override fun onResponse(
                  call: ApiCall<MenuExportV4>,
                  response: Response<MenuExportV4>
              ) {
                if (response.isSuccessful && response.body() != null) {
                  fragment.displayMagazineMenu(response.body()!!)
                } else {
                  fragment.hideNavigationMenu()
                }
              }
            }
        )
  }

  fun loadRecommendations(
      recommendationsContainer: ViewGroup,
      profile: PetProfileResponse
  ) {
    // A container that already carries a tag has had its request started. A second call therefore
    // only refreshes the shown list at the end of this method.
    if (recommendationsContainer.tag == null) {
      val recommendationApi = contextConfig.services.recommendationApi
      if (recommendationApi != null) {
        recommendationsController =
            RecommendationsController(
                activity,
                object : RecommendationsController.Listener {
                  override fun onLoadError2() {
                    val view = fragment.view
                    view
                        ?.findViewById<LinearLayout>(ResourceIds.view_recommendations_container)
                        ?.visibility = View.GONE
                    view
                        ?.findViewById<View>(ResourceIds.view_recommendations_section)
                        ?.visibility = View.GONE
                  }

                  override fun onRecommendationsLoaded(response: RecommendationResponse) {
                    // For example, groups with 0 and 3 products make both views visible, while an
                    // empty response or all-empty groups hide them.
                    val visible = response.any { it.recommendations.isNotEmpty() }
                    val modeVisibility = if (visible) View.VISIBLE else View.GONE
                    val view = fragment.view
                    view
                        ?.findViewById<LinearLayout>(ResourceIds.view_recommendations_container)
                        ?.visibility = modeVisibility
                    view
                        ?.findViewById<View>(ResourceIds.view_recommendations_section)
                        ?.visibility = modeVisibility
                    // The first group is shown with append false, so it replaces earlier content;
                    // each later group is added after it.
                    var append = false
                    for (parsedData in response) {
                      recommendationsController?.showRecommendations(
                          parsedData,
                          recommendationsContainer,
                          countryUtil,
                          contextConfig,
                          customerSettingsController,
                          sessionController,
                          sharedPreferences,
                          append,
                          203,
                          "native_pet_home"
                      )
                      append = true
                    }
                  }

                  override fun onRecommendationsVisible() {}

                  override fun onSavedProductsChanged() {
                    recommendationsController?.refreshListViewIfShown()
                    listener.showRecommendationsError()
                  }
                },
                sessionController,
                sharedPreferences
            )

        // The tag keeps the recommendations from being requested twice.
        recommendationsContainer.tag = "loading"
        // Clears earlier content before the new results are added.
        recommendationsContainer.removeAllViews()

        val httpClient = HttpClientFactory.createClient(recommendationsContainer.context)
        val tealiumVisitorId = FeatureFlags2.getCustomerId(activity)
        val client = RecommendationClient(recommendationApi, httpClient, tealiumVisitorId)

        // Entries are joined with commas, so two entries A and B give "A,B". A null field or a
        // null list gives an empty string.
        val favouriteBrandsIds =
            profile.favouriteFoodBrands
                ?.getTranslationList()
                ?.let { it.joinToString(",") }
                ?: ""

        val countryCode = countryUtil.currentCountry.id
        val language = contextConfig.website.language

        client.getBrandRecommendations(
                countryCode,
                language,
                RecommendationClient.PageType.NATIVE_MY_PET_DETAIL_PAGE,
                favouriteBrandsIds,
                profile.petType.key,
                profile.breed?.key
            )
            .enqueue(recommendationsController!!.createRecommendationsCallback())
      }
    }
    // Runs on every call, including calls where no request was started.
    recommendationsController?.refreshListViewIfShown()
  }

  /**
   * Returns true only for the edit and delete items, so any other item is left to the caller's
   * default handling.
   */
  fun onMenuItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.mpdp_action_edit_profile -> {
        // Edit uses the profile held now, which loadPetProfiles may have replaced.
        CreatePetProfileActivity.startForEdit(activity, petProfile)
        MobileCore.trackAction("app.menu.click: pet_edit", null)
        true
      }
      R.id.mpdp_action_delete_profile -> {
        confirmDelete(petProfile.id)
        true
      }
      else -> false
    }
  }

  fun loadPetProfiles() {
    // Without a logged-in session nothing is requested and no listener method is called.
    if (sessionController.isLoggedIn()) {
      petProfileApi
          ?.getPetProfiles()
          ?.enqueue(
              object : ApiCallback<List<PetProfileResponse>> {
                override fun onFailure(call: ApiCall<List<PetProfileResponse>>, t: Throwable) {
                  listener.showError()
                }

                override fun onResponse(
                    call: ApiCall<List<PetProfileResponse>>,
                    response: Response<List<PetProfileResponse>>
                ) {
                  // Only the profile with the same id is taken, and the loop stops at the first
                  // match. A null body, or a list without that id, changes nothing and shows no
                  // error.
                  if (response.isSuccessful) {
                    val profiles = response.body()
                    if (profiles != null) {
                      for (profile in profiles) {
                        if (profile.id == petProfile.id) {
                          petProfile = profile
                          listener.showPetProfile(profile)
                          break
                        }
                      }
                    }
                  } else {
                    listener.showError()
                  }
                }
              }
          )
    }
  }

  /**
   * showError follows a failed or non-2xx profile list request, and showPetProfile receives the
   * refreshed profile.
   */
  interface PetProfileListener {
    fun showError()

    fun showPetProfile(profile: PetProfileResponse)

    fun showRecommendationsError()
  }

  companion object Defaults
}
