/*
 * Drives the create/edit pet profile screen. On construction it registers as the view's data and
 * action listener, loads text labels and the pet catalog, and from then on collects the user's
 * choices into one PetProfileParamBody. Save and update combine that state with the view's current
 * fields and send it through PetProfileClient. Three Retrofit callbacks handle the results: they
 * hide progress, track errors and notify the PetProfileListener. The creating flag selects the
 * event name for tracked errors and tells the listener whether a loaded profile is new.
 */
package app.petprofile2

import android.app.Activity
import android.net.Uri
import api.PetProfileClient
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import app.core.HttpClientFactory
import app.core.ImageUtils
import app.core.PageTracker
import app.imageurl.ApiConfig
import app.petprofile.PetStrings
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.petprofile.PetModel
import de.belvevel.lib.api.model.petprofile.catalog.PetCatalogResponse
import de.belvevel.lib.api.model.petprofile.getIdList
import de.belvevel.lib.api.model.petprofile.profile.AssetParam
import de.belvevel.lib.api.model.petprofile.profile.PetProfileParamBody
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileActivity
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileView
import retrofit2.Response

class PetProfilePresenter(
    private val activity: Activity?,
    val petView: CreatePetProfileView,
    val contextConfig: ContextConfig,
    val profileResponse: PetProfileResponse?,
    val listener: PetProfileListener
) : CreatePetProfileView.ActionListener, CreatePetProfileView.DataListener {

    interface PetProfileListener {
        fun onProfileLoaded(isNew: Boolean, response: PetProfileResponse)
        fun onProfileError()
        fun onSaveFailed()
    }

    /**
     * A single body is reused for every request, so choices such as gender, breed or assets carry
     * over between saves until they are overwritten.
     */
    private val paramBody = PetProfileParamBody()
    var creating = true
        private set

    private val createEvent = "Pet_CREATE"
    private val updateEvent = "Pet_UPDATE"
    private val catalogEvent = "Pet_CATALOG"

    /**
     * Handles the text-translation request. On success, the returned map replaces
     * PetStrings.labels and the view refreshes its labels. Failures are tracked and reported
     * through onSaveFailed.
     */
    private val saveCallback = object : ApiCallback<Map<String, String>> {
        override fun onFailure(call: ApiCall<Map<String, String>>, t: Throwable) {
            PageTracker.trackError(catalogEvent, "server")
            listener.onSaveFailed()
            petView.setProgressVisible(false)
        }

        override fun onResponse(call: ApiCall<Map<String, String>>, response: Response<Map<String, String>>) {
            if (!response.isSuccessful || response.body() == null) {
                PageTracker.trackError(catalogEvent, "server")
                listener.onSaveFailed()
            } else {
                response.body()?.let {
                    PetStrings.labels = it
                    petView.refreshLabels()
                }
            }
            // Runs for both outcomes. The translation and catalog callbacks each hide the progress
            // indicator, so it disappears when the first of the two finishes.
            petView.setProgressVisible(false)
        }
    }

    private val catalogCallback = object : ApiCallback<PetCatalogResponse> {
        override fun onFailure(call: ApiCall<PetCatalogResponse>, t: Throwable) {
            PageTracker.trackError(catalogEvent, "server")
            listener.onSaveFailed()
            petView.setProgressVisible(false)
        }

        override fun onResponse(call: ApiCall<PetCatalogResponse>, response: Response<PetCatalogResponse>) {
            if (response.isSuccessful && response.body() != null) {
                response.body()?.let {
                    // The view is filled from the catalog before the title is set.
                    // applyProfileTitle also resets creating, based on whether a profile was
                    // passed in.
                    petView.populateCatalog(it, profileResponse, contextConfig)
                    applyProfileTitle(profileResponse)
                }
            } else {
                PageTracker.trackError(catalogEvent, "server")
                listener.onSaveFailed()
            }
            petView.setProgressVisible(false)
        }
    }

    private val profileCallback = object : ApiCallback<PetProfileResponse> {
        override fun onFailure(call: ApiCall<PetProfileResponse>, t: Throwable) {
            if (creating) {
                PageTracker.trackError(createEvent, "server")
            } else {
                PageTracker.trackError(updateEvent, "server")
            }
            listener.onProfileError()
        }

        override fun onResponse(call: ApiCall<PetProfileResponse>, response: Response<PetProfileResponse>) {
            if (response.isSuccessful && response.body() != null) {
                // isNew carries the creating flag as it stands when the response arrives;
                // onSaveClicked or onUpdateClicked sets it just before sending.
                listener.onProfileLoaded(creating, response.body()!!)
            } else {
                if (creating) {
                    PageTracker.trackError(createEvent, "server")
                } else {
                    PageTracker.trackError(updateEvent, "server")
                }
                listener.onProfileError()
            }
        }
    }

    init {
        petView.setDataListener(this)
        petView.setActionListener(this)
        // Progress is shown before the fetch so it covers both requests. If a profile was
        // supplied, the view starts in editing mode with save already enabled.
        petView.setProgressVisible(true)
        fetchCatalogs()
        if (profileResponse != null) {
            petView.setEditing(true)
            petView.setSaveEnabled(true)
        }
    }

    private fun buildParamBody(): PetProfileParamBody {
        // Copies only the view fields that belong to the selected pet type. Dog and cat keep the
        // breed id from onBreedSelected. The other listed types clear the breed id and send the
        // typed breed text instead. OTHER also sends the species and swaps the chosen brands for
        // the typed brand text. A type that matches no branch copies no view fields.
        when (paramBody.petType) {
            PetStrings.PetTypeId.DOG.id,
            PetStrings.PetTypeId.CAT.id -> {
                paramBody.name = petView.petName
                paramBody.nickname = petView.nickName
                paramBody.description = petView.moreInformation
            }

            PetStrings.PetTypeId.SMALL_PET.id,
            PetStrings.PetTypeId.HORSE.id,
            PetStrings.PetTypeId.BIRD.id,
            PetStrings.PetTypeId.FISH.id -> {
                paramBody.name = petView.petName
                paramBody.nickname = petView.nickName
                paramBody.breed = null
                paramBody.breedDescription = petView.petBreed
                paramBody.description = petView.moreInformation
            }

            PetStrings.PetTypeId.OTHER.id -> {
                paramBody.species = petView.petSpecies
                paramBody.name = petView.petName
                paramBody.nickname = petView.nickName
                paramBody.breed = null
                paramBody.favouriteFoodBrands = null
                paramBody.breedDescription = petView.petBreed
                paramBody.foodBrandDescription = petView.otherFoodBrand
                paramBody.description = petView.moreInformation
            }
        }
        // Consent is copied for every pet type, including one that matches no branch above.
        paramBody.isGDPRConsent = petView.customerConsent
        return paramBody
    }

    private fun fetchCatalogs() {
        val httpClient = HttpClientFactory.createClient(activity)
        val locale = contextConfig.website.languageRegionWithHyphen
        // If no pet profile service is configured, no request is sent.
        val petProfileService = contextConfig.services.myPetProfileService ?: return
        val baseUrl = ApiConfig.extractHost(contextConfig.website.baseUrl)
        val client = PetProfileClient(petProfileService, locale, baseUrl, httpClient)
        // The two requests run in parallel and can finish in either order.
        client.textTranslations.enqueue(saveCallback)
        client.petCatalog.enqueue(catalogCallback)
    }

    override fun onGenderSelected(genderId: String) {
        paramBody.gender = genderId
    }

    override fun onFoodsSelected(foodList: List<PetModel>) {
        // An empty list leaves any previously chosen brands in the body.
        if (foodList.isNotEmpty()) {
            paramBody.favouriteFoodBrands = foodList.getIdList()
        }
    }

    override fun onPetTypeSelected(petModel: PetModel) {
        paramBody.petType = petModel.id
    }

    override fun onBreedSelected(petModel: PetModel) {
        paramBody.breed = petModel.id
    }

    override fun onSaveClicked(data: PetModel?) {
        creating = true
        trackAction("save_petprofile", data?.key)
        createProfile()
    }

    override fun onBirthdaySelected(longTime: Long) {
        // The value is stored as the decimal string of the long; for example, 86400000 becomes
        // "86400000".
        paramBody.birthday = longTime.toString()
    }

    override fun onUpdateClicked(profileId: Long, data: PetModel?) {
        creating = false
        trackAction("update_petprofile", data?.key)
        val locale = contextConfig.website.languageRegionWithHyphen
        // Update uses the authenticated HTTP client, unlike the catalog fetch, and builds its body
        // the same way create does.
        val petProfileService = contextConfig.services.myPetProfileService!!
        val baseUrl = ApiConfig.extractHost(contextConfig.website.baseUrl)
        val httpClient = HttpClientFactory.createAuthenticatedOkHttpClient(activity)
        val client = PetProfileClient(petProfileService, locale, baseUrl, httpClient)
        client.updatePetProfile(profileId, buildParamBody()).enqueue(profileCallback)
    }

    override fun onAssetAdded(asset: AssetParam) {
        // Replaces any earlier asset, so the body never carries more than one.
        paramBody.assets = arrayListOf(asset)
    }

    fun createProfile() {
        val locale = contextConfig.website.languageRegionWithHyphen
        val petProfileService = contextConfig.services.myPetProfileService!!
        val baseUrl = ApiConfig.extractHost(contextConfig.website.baseUrl)
        val httpClient = HttpClientFactory.createAuthenticatedOkHttpClient(activity)
        val client = PetProfileClient(petProfileService, locale, baseUrl, httpClient)
        client.createPetProfile(buildParamBody()).enqueue(profileCallback)
    }

    /**
     * Writes the same field as onBirthdaySelected, so whichever of the two runs last wins.
     */
    fun setBirthday(longTime: Long) {
        paramBody.birthday = longTime.toString()
    }

    fun trackAction(action: String, petType: String?) {
        val data: MutableMap<String, String?> = HashMap()
        data["pet_type"] = petType
        // Tracked as, for example, "app.button.click: save_petprofile", with the pet key (possibly
        // null) under pet_type.
        MobileCore.trackAction("app.button.click: $action", data)
    }

    fun applyProfileTitle(profile: PetProfileResponse?) {
        if (profile != null) {
            // With an existing profile, the title comes from resources; otherwise it comes from
            // PetStrings.newPageTitle.
            creating = false
            (activity as CreatePetProfileActivity).setTitle(activity.resources.getString(R.string.pet_edit_profile_title))
        } else {
            creating = true
            (activity as CreatePetProfileActivity).setTitle(PetStrings.newPageTitle)
        }
    }

    fun handleImageUri(uri: Uri) {
        // Requires a non-null activity. Zero-size images are skipped, and an image is shown only
        // if encoding returned data.
        val imageSizeKb = ImageUtils.getImageSizeKb(uri, activity!!)
        if (imageSizeKb > 0) {
            val base64 = ImageUtils.encodeImageToBase64(uri, activity)
            // Images whose encoded data exceeds the size limit are not shown
            if (base64 != null && base64.length <= 4608000) {
                petView.showImage(uri, base64)
            }
        }
    }
}
