/*
 * onCreate injects and restores the camera photo's uri, and onViewCreated builds the presenter
 * from the view, the context config and the optional profile. The view's clicks open the camera,
 * the photo library or dialogs. Their results reach the presenter through handleImageUri and
 * setBirthday. The presenter answers through onProfileLoaded, onProfileError and onSaveFailed.
 */
package app.petprofile2

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.ContextConfigController
import app.dialog.BaseDialogFragment
import app.media.UrlUtil
import app.ui.PetBirthdayDialogFragment
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.PetModel
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.petprofile.createprofile.CreatePetProfileView
import de.belvevel.lib.presentation.petprofile.petdetail.PetDetailActivity
import dagger.android.support.AndroidSupportInjection as FragmentInjector

/**
 * The create/edit pet profile form: CreatePetProfileView driven by PetProfilePresenter. The profile
 * to edit comes in the arguments ("EXTRA_PET_PROFILE"); without it a new one is created. The
 * picture comes from the camera or the photo library, the birthday and the food brands from
 * dialogs. A saved profile is shown in the pet detail screen and this screen finishes.
 */
class CreatePetProfileFragment : BaseDialogFragment(), CreatePetProfileView.PetProfileListener,
        PetProfilePresenter.PetProfileListener, FoodSelectionDialog.FoodSelectionListener,
        PetBirthdayDialogFragment.DateSelectedListener {

    /**
     * Read in onViewCreated, onBirthdayClicked and onGdprLinkClicked; as a lateinit it throws if
     * read before it is set.
     */
    lateinit var contextConfigController: ContextConfigController

    private lateinit var petView: CreatePetProfileView
    /**
     * Null until onViewCreated, so an image or date arriving earlier is dropped by the safe calls.
     */
    private var presenter: PetProfilePresenter? = null
    /** Where the camera writes the photo it takes. */
    private var cameraImageUri: Uri? = null
    /** The picture chosen for the profile, shown in the pet detail screen until the service has it. */
    private var imageUri: Uri? = null

    companion object {
        /**
         * These request codes tell onActivityResult which picture source answered.
         */
        private const val REQUEST_CAMERA = 301
        private const val REQUEST_PHOTO_LIBRARY = 302
        /**
         * The camera runs in another activity, and this fragment may be recreated before its
         * result arrives; this key carries the target uri across.
         */
        private const val STATE_CAMERA_IMAGE_URI = "camera_image_uri"

        fun newInstance() = CreatePetProfileFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
        // Null on first creation, when there is no saved state.
        cameraImageUri = savedInstanceState?.getParcelable(STATE_CAMERA_IMAGE_URI)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CAMERA_IMAGE_URI, cameraImageUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root is a CreatePetProfileView.
        petView = inflater.inflate(R.layout.fragment_create_pet_profile, container, false) as CreatePetProfileView
        return petView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        petView.setListener(this)
        petView.refreshLabels()
        val petProfile = arguments?.getSerializable("EXTRA_PET_PROFILE") as PetProfileResponse?
        presenter = PetProfilePresenter(activity, petView, contextConfigController.contextConfig, petProfile, this)
    }

    override fun onCameraClicked() {
        // An empty MediaStore row is inserted first so the camera has a content uri to write into;
        // if the capture is not OK, onActivityResult deletes it.
        cameraImageUri = requireContext().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onPhotoLibraryClicked() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO_LIBRARY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera leaves something behind on cancel, the empty row from onCameraClicked,
        // so only that case cleans up.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                cameraImageUri?.let { context?.contentResolver?.delete(it, null, null) }
                cameraImageUri = null
            }
            return
        }
        val uri = when (requestCode) {
            // The photo was written to the uri passed as EXTRA_OUTPUT, so that stored uri is used
            // instead of the result data.
            REQUEST_CAMERA -> cameraImageUri
            REQUEST_PHOTO_LIBRARY -> data?.data
            else -> null
        }
        if (uri != null) {
            // Kept so onProfileLoaded can hand the local picture to the pet detail screen.
            imageUri = uri
            presenter?.handleImageUri(uri)
        }
    }

    override fun onBirthdayClicked() {
        PetBirthdayDialogFragment.newInstance(contextConfigController.contextConfig)
                .show(childFragmentManager, "pet_birthday")
    }

    /**
     * The formatted date is only shown; the presenter gets the millis.
     */
    override fun onDateSelected(date: String, millis: Long) {
        petView.setPetBirthday(date)
        presenter?.setBirthday(millis)
    }

    override fun onGdprLinkClicked() {
        val privacyPath = contextConfigController.contextConfig.website.paths.dataProtectionPrivacy
        // The config holds the privacy page as a path, which is made absolute before the web
        // screen opens it.
        BaseWebActivity.launch(requireContext(), UrlUtil.toAbsoluteUrl(privacyPath))
    }

    override fun onFoodBrandsClicked(petBrands: ArrayList<PetModel>, favouriteFoods: ArrayList<PetModel>) {
        FoodSelectionDialog.newInstance(petBrands, favouriteFoods).show(childFragmentManager, "pet_food_brands")
    }

    override fun onFoodsSelected(list: ArrayList<PetModel>) {
        petView.setFoodList(list)
    }

    /**
     * New and edited profiles alike open the detail screen. RESULT_OK tells the calling activity a
     * profile was saved, and then this screen closes.
     */
    override fun onProfileLoaded(isNew: Boolean, response: PetProfileResponse) {
        val activity = activity ?: return
        PetDetailActivity.start(activity, response, imageUri)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * Save is enabled again so the user can retry, whereas onSaveFailed shows the error and closes
     * the screen.
     */
    override fun onProfileError() {
        showServerError()
        petView.setSaveButtonEnabled(true)
    }

    override fun onSaveFailed() {
        showServerErrorAndFinish()
    }
}
