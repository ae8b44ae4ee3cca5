/*
 * Drives a scrollable pet-profile form that is used both to create a profile and to edit one. A
 * host first sets the three listeners, then calls populateCatalog to fill the pet-type spinner
 * and, when an existing profile is given, to prefill every field. Choosing a pet type shows the
 * matching layout, loads that type's breed and food-brand lists and marks the required labels.
 * Every text, checkbox and food-list change reruns updateButtonState, which enables Save only when
 * the required fields for the current type are filled. Selections go out through DataListener and
 * the Save press goes out through ActionListener, while pickers and dialogs are raised through
 * PetProfileListener.
 */
package de.belvevel.lib.presentation.petprofile.createprofile

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.petprofile.PetModel
import de.belvevel.lib.api.model.petprofile.catalog.PetCatalogResponse
import de.belvevel.lib.api.model.petprofile.profile.AssetParam
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.ui.util.AlertDialogs

import app.petprofile.PetStrings
import app.petprofile.descriptionText
import app.petprofile.nameText
import app.petprofile.nicknameText
import app.petprofile2.FoodAdapter
import app.petprofile2.PetModelAdapter
import app.ui.EndSpacingDecoration
import app.ui.NavigationUtils

import java.util.Locale

/**
 * Acts as its own listener for clicks, gender radio changes, checkbox changes, text edits and
 * food-chip taps, so every such event comes back to this one view.
 */
class CreatePetProfileView: ScrollView, View.OnClickListener, RadioGroup.OnCheckedChangeListener, FoodAdapter.OnFoodClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * These three listeners are lateinit, so the host must set them before the first event or data
     * call; dataListener is used as early as populateCatalog and setFoodList.
     */
    private lateinit var listener : PetProfileListener
    private lateinit var actionListener: ActionListener
    private lateinit var dataListener : DataListener
    /**
     * Holds the food-brand catalog for the current pet type and is filled only by setBrandList; it
     * is what the brand picker offers in onFoodBrandsClicked.
     */
    private lateinit var petFood : ArrayList<PetModel>
    private lateinit var petCatalog: PetCatalogResponse
    /**
     * Stays null until a pet type is selected or a profile is loaded, and every updateButtonState
     * call is skipped while it is null.
     */
    private var selectedPetType: PetModel? = null
    /**
     * Holds the foods currently shown in the recycler; after setFoodList it refers to the same
     * list object as favouriteFoods.
     */
    private lateinit var petFoodList: List<PetModel>
    /**
     * Holds the breed position to restore once setBreedList installs a new breed adapter; 0 means
     * no explicit selection.
     */
    private var breedIndex = 0
    /**
     * A non-null id switches the Save press from onSaveClicked to onUpdateClicked; only
     * populateProfile sets it.
     */
    private var petId: Long? = null
    private var favouriteFoods: ArrayList<PetModel> = ArrayList()

    /**
     * Save outcome: onUpdateClicked is used when a loaded profile supplied an id, otherwise
     * onSaveClicked.
     */
    interface ActionListener {
        fun onSaveClicked(petType: PetModel?)
        fun onUpdateClicked(petId: Long, petType: PetModel?)
    }

    /**
     * Requests the host to open pickers, dialogs or links; the view itself does not handle the
     * results, which come back through setPetBirthday, showImage and setFoodList.
     */
    interface PetProfileListener {
        fun onCameraClicked()
        fun onPhotoLibraryClicked()
        fun onBirthdayClicked()
        fun onGdprLinkClicked()
        fun onFoodBrandsClicked(petBrands: ArrayList<PetModel>, favouriteFoods: ArrayList<PetModel>)
    }

    /**
     * Receives each field value as soon as it is chosen, so the host can build up the request
     * before Save is pressed.
     */
    interface DataListener {
        fun onPetTypeSelected(petType: PetModel)
        fun onBirthdaySelected(petBirthday:Long)
        fun onBreedSelected(petBreed: PetModel)
        fun onGenderSelected(petGender: String)
        fun onAssetAdded(assetParam: AssetParam)
        fun onFoodsSelected(foodList: List<PetModel>)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    /**
     * Runs once the child views exist, so every findViewById call from here on can find its
     * target; Save starts disabled until updateButtonState finds the form complete.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<RadioGroup>(R.id.genderRadioGroup).setOnCheckedChangeListener(this)
        findViewById<EditText>(R.id.input_birthday).setOnClickListener(this)
        findViewById<EditText>(R.id.petFavouriteFood).setOnClickListener(this)
        findViewById<Button>(R.id.saveButton).setOnClickListener(this)
        setSaveButtonEnabled(false)
        findViewById<ImageView>(R.id.ivPetImage).setOnClickListener(this)
        // Only name, birthday and species get text watchers, because those are the text fields
        // that updateButtonState checks.
        findViewById<EditText>(R.id.input_petName).addTextChangedListener(this)
        findViewById<EditText>(R.id.input_birthday).addTextChangedListener(this)
        findViewById<EditText>(R.id.input_petSpecies).addTextChangedListener(this)
        findViewById<CheckBox>(R.id.checkBoxTermsConditions).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.checkBoxTermsConditionsGdpr).setOnCheckedChangeListener(this)
        findViewById<TextView>(R.id.terms_and_conditions_text).setOnClickListener(this)
        findViewById<TextView>(R.id.checkBoxTermsConditionsGdprText).setOnClickListener(this)
        setupRecyclerView()
        breedIndex = 0
    }

    fun setListener(listener: PetProfileListener) {
        this.listener = listener
    }

    fun setActionListener(listener: ActionListener) {
        this.actionListener = listener
    }

    fun setDataListener(listener: DataListener) {
        this.dataListener = listener
    }

    /**
     * The catalog must be stored before populateProfile runs, because populateProfile and the type
     * listener read the lateinit petCatalog; the spinner adapter must also exist before the
     * profile's type index is selected on it.
     */
    fun populateCatalog(petProfileCatalog: PetCatalogResponse, profileResponse: PetProfileResponse?, contextConfig: ContextConfig) {
        this.petCatalog = petProfileCatalog
        setPetTypeList(petCatalog.PET_TYPES)
        if (profileResponse != null) {
            populateProfile(profileResponse, contextConfig)
        }
    }

    /**
     * Replaces the shown foods, notifies the host and resets the recycler's activated flag, which
     * updateButtonState reads as "at least one food chosen"; for example, an empty list sets it to
     * false and Save stays off for dog, cat and the other non-OTHER types.
     */
    fun setFoodList(foodList: List<PetModel>) {
        this.petFoodList = foodList
        // After this assignment favouriteFoods and petFoodList point to the same list, so removing
        // a food in onFoodSelected changes both.
        favouriteFoods = foodList as ArrayList
        dataListener.onFoodsSelected(petFoodList)
        findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView).adapter = FoodAdapter(petFoodList, this)
        findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView).isActivated = !foodList.isEmpty()

        if (selectedPetType != null) {
            updateButtonState(selectedPetType!!)
        }
    }

    /**
     * Reads the GDPR checkbox; updateButtonState does not require it, and it only changes that
     * container's border.
     */
    val customerConsent: Boolean get() {
        return findViewById<CheckBox>(R.id.checkBoxTermsConditionsGdpr).isChecked
    }

    /**
     * Returns an empty string for an empty field, whereas nickName, otherFoodBrand and petBreed
     * return null, so callers must handle both conventions.
     */
    val moreInformation: String get() {
        if (findViewById<EditText>(R.id.input_moreInformation).text.isNotEmpty()) {
            return findViewById<EditText>(R.id.input_moreInformation).text.toString()
        }
        return String()
    }

    val nickName: String? get() {
        if (findViewById<EditText>(R.id.input_nickName).text.isNotEmpty()) {
            return findViewById<EditText>(R.id.input_nickName).text.toString()
        }
        return null
    }

    val otherFoodBrand: String? get() {
        if (findViewById<EditText>(R.id.input_otherFoodBrand).text.isNotEmpty()) {
            return findViewById<EditText>(R.id.input_otherFoodBrand).text.toString()
        }
        return null
    }

    /**
     * Reads the free-text breed field, not the breed spinner; spinner choices reach the host only
     * through onBreedSelected.
     */
    val petBreed: String? get() {
        if (findViewById<EditText>(R.id.input_other_breed).text.isNotEmpty()) {
            return findViewById<EditText>(R.id.input_other_breed).text.toString()
        }
        return null
    }

    val petName: String get() {
        if (findViewById<EditText>(R.id.input_petName).text.isNotEmpty()) {
            return findViewById<EditText>(R.id.input_petName).text.toString()
        }
        return String()
    }

    val petSpecies: String get() {
        if (findViewById<EditText>(R.id.input_petSpecies).text.isNotEmpty()) {
            return findViewById<EditText>(R.id.input_petSpecies).text.toString()
        }
        return String()
    }

    fun setPetBirthday(birthDay: String) {
        findViewById<EditText>(R.id.input_birthday).setText(birthDay)
    }

    /**
     * Matches on the enum names, the same strings onCheckedChanged sends out; any other value
     * leaves both radio buttons as they were.
     */
    fun setPetGender(gender: String) {
        when(gender) {
            PetStrings.Gender.FEMALE.name -> {
                findViewById<RadioButton>(R.id.rbTutorial).isChecked = true
            }
            PetStrings.Gender.MALE.name -> {
                findViewById<RadioButton>(R.id.rbTutorial2).isChecked = true
            }
        }
    }

    /**
     * Calls the change handler directly because setting isChecked to the value it already has
     * fires no listener, and Save's state and the border still need a refresh.
     */
    fun setCustomerConsent(isConsentChecked: Boolean) {
        findViewById<CheckBox>(R.id.checkBoxTermsConditionsGdpr).isChecked = isConsentChecked
        onCheckedChanged(findViewById<CheckBox>(R.id.checkBoxTermsConditionsGdpr), isConsentChecked)
    }

    fun setTermsAccepted(isTermsAccepted: Boolean) {
        findViewById<CheckBox>(R.id.checkBoxTermsConditions).isChecked = isTermsAccepted
        onCheckedChanged(findViewById<CheckBox>(R.id.checkBoxTermsConditions), isTermsAccepted)
    }

    fun setSaveButtonEnabled(shouldEnable: Boolean) {
        findViewById<Button>(R.id.saveButton).isEnabled = shouldEnable
    }

    /**
     * An existing profile is edited: Save carries the edit label.
     */
    fun setEditing(editing: Boolean) {
        findViewById<Button>(R.id.saveButton).text = if (editing) resources.getString(R.string.button_edit_petprofile) else PetStrings.save
    }

    /**
     * Shows either the spinner or the form plus picture header, never both, so the user cannot
     * edit while a request is running.
     */
    fun setProgressVisible(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.editProfileForm).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlProfilePictureMain).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE
            findViewById<LinearLayout>(R.id.editProfileForm).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlProfilePictureMain).visibility = View.VISIBLE
        }
    }

    /**
     * Writes plain label texts with no asterisks; the red markers come back only when updateLabels
     * runs on the next pet-type selection.
     */
    fun refreshLabels() {
        findViewById<TextView>(R.id.headerTitle).text = resources.getString(R.string.header_title_pet_profile)
        findViewById<TextView>(R.id.tv_mandatoryDisclaimer).text = PetStrings.mandatory
        findViewById<TextView>(R.id.tv_petTypeLabel).text = PetStrings.types
        findViewById<TextView>(R.id.tve_petSpeciesLabel).text = PetStrings.species
        findViewById<TextView>(R.id.tve_petNameLabel).text = PetStrings.name
        findViewById<TextView>(R.id.nicknameLabel).text = PetStrings.nickname
        findViewById<TextView>(R.id.tvs_petRaceLabel).text = PetStrings.breed
        findViewById<TextView>(R.id.breedLabel2).text = PetStrings.breed
        findViewById<TextView>(R.id.tve_petBirthdayLabel).text = PetStrings.birthday
        findViewById<TextView>(R.id.petGenderLabel).text = PetStrings.gender
        findViewById<TextView>(R.id.petPictureLabel).text = PetStrings.picture
        findViewById<TextView>(R.id.favouriteFoodsLabel).text = PetStrings.favouriteFood
        findViewById<Button>(R.id.saveButton).text = PetStrings.save
        findViewById<EditText>(R.id.input_petName).hint = PetStrings.name
        findViewById<EditText>(R.id.input_nickName).hint = PetStrings.nickname
        findViewById<EditText>(R.id.input_other_breed).hint = PetStrings.breed
        findViewById<EditText>(R.id.input_petSpecies).hint = PetStrings.species
        findViewById<EditText>(R.id.input_birthday).hint = PetStrings.birthdayPlaceholder
        setGenderLabels()
    }

    /**
     * The encoded image is handed to the host in an AssetParam whether or not the preview loads;
     * Glide draws the preview only when the host activity passes NavigationUtils.isAlive.
     */
    fun showImage(imageUri: Uri?, encodeString: String) {
        val assetParam = AssetParam()
        assetParam.data = encodeString
        dataListener.onAssetAdded(assetParam)
        // The cast needs this view to be hosted directly by CreatePetProfileActivity.
        if (NavigationUtils.isAlive(context as CreatePetProfileActivity)) {
            Glide.with(findViewById<ImageView>(R.id.ivPetImage).context)
                .asBitmap()
                .load(imageUri)
                .apply(RequestOptions.centerCropTransform())
                .into(findViewById<ImageView>(R.id.ivPetImage))
        }
    }

    /**
     * Maps the checked radio id to a gender name: rbTutorial2 sends MALE and rbTutorial sends
     * FEMALE; any other id, such as the one reported when the group is cleared, sends nothing.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedRadioBtn: Int) {
        val radioRbTutorial = findViewById<RadioButton>(R.id.rbTutorial)
        val radioRbTutorial2 = findViewById<RadioButton>(R.id.rbTutorial2)
        if (radioRbTutorial2.id == checkedRadioBtn) {
            dataListener.onGenderSelected(PetStrings.Gender.MALE.name)
        } else if (radioRbTutorial.id ==  checkedRadioBtn){
            dataListener.onGenderSelected(PetStrings.Gender.FEMALE.name)
        }
    }

    /**
     * Handles both the terms and the GDPR checkbox; either change only reruns the Save check,
     * which also repaints both borders.
     */
    override fun onCheckedChanged(radioBtn: CompoundButton?, b: Boolean) {
        if (selectedPetType != null) {
            updateButtonState(selectedPetType!!)
        }
    }

    /**
     * Each branch compares the clicked id with the id of a view found in this form, so the order
     * of branches does not matter as long as the ids differ.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            findViewById<EditText>(R.id.input_birthday).id -> {
                listener.onBirthdayClicked()
            }

            findViewById<EditText>(R.id.petFavouriteFood).id -> {
                listener.onFoodBrandsClicked(petFood, favouriteFoods)
            }

            // Save is disabled right after dispatch so a second tap cannot send a duplicate
            // request; a later text, checkbox or food change re-enables it through
            // updateButtonState.
            findViewById<Button>(R.id.saveButton).id -> {
                if (petId != null) {
                    actionListener.onUpdateClicked(petId!!, selectedPetType)
                } else {
                    actionListener.onSaveClicked(selectedPetType)
                }
                setSaveButtonEnabled(false)
            }

            findViewById<ImageView>(R.id.ivPetImage).id -> {
                showPhotoPicker()
            }

            findViewById<TextView>(R.id.terms_and_conditions_text).id -> {
                // The terms link only shows a notice dialog here, while the GDPR text is passed to
                // the host to open.
                val alertDialog = AlertDialogs.showMessageDialog(getContext(), PetStrings.newPageDisclaimer)
                alertDialog.show()
            }

            findViewById<TextView>(R.id.checkBoxTermsConditionsGdprText).id -> {
                listener.onGdprLinkClicked()
            }
        }
    }

    /**
     * Taps on a shown food remove it: for example, chips A and B with A tapped leave [B], and
     * setFoodList then publishes [B] and redraws the recycler.
     */
    override fun onFoodSelected(petFood: PetModel) {
        // The cast changes the same list object that favouriteFoods refers to, so the picker later
        // sees the removal too.
        val updatedList = petFoodList as MutableList<PetModel>
        if (updatedList.isNotEmpty()) {
            if (updatedList.contains(petFood)) {
                updatedList.remove(petFood)
            }
        }
        setFoodList(updatedList)
        if (selectedPetType != null) {
            updateButtonState(selectedPetType!!)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // ignored
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // ignored
    }

    /**
     * Covers name, birthday and species edits, including programmatic setText calls made during
     * profile prefill.
     */
    override fun afterTextChanged(s: Editable?) {
        if (selectedPetType != null) {
            updateButtonState(selectedPetType!!)
        }
    }

    /**
     * Sets the food chips as a horizontal row with standard-margin end spacing; the safe call
     * skips setup if the layout has no such recycler.
     */
    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                EndSpacingDecoration(
                resources.getDimension(R.dimen.layout_standard_margin).toInt())
            )
        }
    }

    /**
     * Positions follow the option order built in showPhotoPicker: 0 is camera and 1 is photo
     * library.
     */
    private fun onPhotoSourceSelected(dialog: DialogInterface, position: Int ) {
        if (position == 0) {
            listener.onCameraClicked()
        } else if (position == 1) {
            listener.onPhotoLibraryClicked()
        }

    }

    private fun showPhotoPicker() {
        val options = arrayOf<CharSequence>(resources.getString(R.string.menu_item_camera), resources.getString(R.string.menu_item_photo_library))
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        builder.setItems(options) { dialog, item -> onPhotoSourceSelected(dialog, item) }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun setGenderLabels() {
        findViewById<RadioButton>(R.id.rbTutorial2).text = PetStrings.genderMale
        findViewById<RadioButton>(R.id.rbTutorial).text = PetStrings.genderFemale
    }

    /**
     * An empty type list leaves the spinner without an adapter, so no type can be selected and
     * Save never gets enabled.
     */
    private fun setPetTypeList(typeList: List<PetModel>) {
        if (typeList.isNotEmpty()) {
            val petTypeAdapter = PetModelAdapter(context, android.R.layout.simple_spinner_dropdown_item, typeList)
            findViewById<Spinner>(R.id.petType).adapter = petTypeAdapter
            findViewById<Spinner>(R.id.petType).onItemSelectedListener = PetTypeSelectionListener(petTypeAdapter, this)
        }
    }

    /**
     * Nested listener that passes the catalog along with the picked type, since the type handler
     * needs that type's breed and brand lists.
     */
    private class PetTypeSelectionListener(private val adapter: PetModelAdapter, private val view: CreatePetProfileView): AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val petType = adapter.getItem(position)
            if (petType != null) {
                this.view.onPetTypeSelected(petType, this.view.petCatalog)
            }
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Forwards every breed spinner selection; notifyBreedChanged decides whether it reaches the
     * host.
     */
    private class BreedSelectionListener(private val adapter: PetModelAdapter, private val view: CreatePetProfileView): AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val petBreed = adapter.getItem(position)
            if (petBreed != null) {
                this.view.notifyBreedChanged(petBreed)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Copies the brands into a fresh list so that later changes to the catalog's list do not
     * change petFood.
     */
    private fun setBrandList(brands: List<PetModel>) {
        petFood = ArrayList()
        petFood.addAll(brands)
    }

    /**
     * Dogs and cats use the breed spinner and food chips; the free-text breed and food-brand
     * fields are hidden.
     */
    private fun showDogCatLayout() {
        findViewById<LinearLayout>(R.id.otherBreedLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.breedLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.otherAnimalsLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.favouriteFoodLayout).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.otherFoodBrand).visibility = View.GONE
    }

    /**
     * Small pets, horses, birds and fish use the free-text species/breed area plus food chips,
     * with no breed spinner.
     */
    private fun showOtherAnimalLayout() {
        findViewById<LinearLayout>(R.id.otherBreedLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.breedLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.otherAnimalsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.favouriteFoodLayout).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.otherFoodBrand).visibility = View.GONE
    }

    /**
     * OTHER is the only layout with the free-text breed and food-brand fields and without food
     * chips, which matches updateButtonState checking species instead of foods.
     */
    private fun showOtherLayout() {
        findViewById<LinearLayout>(R.id.otherBreedLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.breedLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.otherAnimalsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.favouriteFoodLayout).visibility = View.GONE
        findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.otherFoodBrand).visibility = View.VISIBLE
    }

    /**
     * Runs for every type spinner selection, including the one caused by populateProfile's
     * setSelection.
     */
    private fun onPetTypeSelected(petType: PetModel, petCatalogResponse: PetCatalogResponse) {
        // Only a switch away from an earlier, different type clears the foods and breed position;
        // the first selection, and a reselection of the type a loaded profile already set, keep
        // them.
        if (selectedPetType != null && selectedPetType != petType) {
            setFoodList(ArrayList())
            breedIndex = 0
        }
        selectedPetType = petType
        dataListener.onPetTypeSelected(selectedPetType!!)
        updateLabels(petType)

        if (petType.id == PetStrings.PetTypeId.DOG.id) {
            showDogCatLayout()
            setBreedList(petCatalogResponse.BREEDS.DOG)
            setBrandList(petCatalogResponse.BRANDS.DOG)
        } else if (petType.id == PetStrings.PetTypeId.CAT.id) {
            showDogCatLayout()
            setBreedList(petCatalogResponse.BREEDS.CAT)
            setBrandList(petCatalogResponse.BRANDS.CAT)
        } else if (petType.id == PetStrings.PetTypeId.SMALL_PET.id) {
            showOtherAnimalLayout()
            setBrandList(petCatalogResponse.BRANDS.SMALL_PET)
        } else if (petType.id == PetStrings.PetTypeId.HORSE.id) {
            showOtherAnimalLayout()
            setBrandList(petCatalogResponse.BRANDS.HORSE)
        } else if (petType.id == PetStrings.PetTypeId.BIRD.id) {
            showOtherAnimalLayout()
            setBrandList(petCatalogResponse.BRANDS.BIRD)
        } else if (petType.id == PetStrings.PetTypeId.FISH.id) {
            showOtherAnimalLayout()
            setBrandList(petCatalogResponse.BRANDS.FISH)
        } else if (petType.id == PetStrings.PetTypeId.OTHER.id) {
            showOtherLayout()
        }
    }

    /**
     * A new adapter resets the spinner to position 0, so a stored breedIndex is applied again
     * here; an empty list keeps the previous adapter.
     */
    private fun setBreedList(breeds: List<PetModel>) {
        if (breeds.isNotEmpty()) {
            val breedsAdapter = PetModelAdapter(context, android.R.layout.simple_spinner_dropdown_item, breeds)
            findViewById<Spinner>(R.id.petBreed).adapter = breedsAdapter
            findViewById<Spinner>(R.id.petBreed).onItemSelectedListener = BreedSelectionListener(breedsAdapter, this)

            if (breedIndex != 0) {
                findViewById<Spinner>(R.id.petBreed).setSelection(breedIndex)
            }
        }
    }

    /**
     * Prefills every field from a stored profile; selecting the type triggers onPetTypeSelected,
     * which loads the matching breed and brand lists.
     */
    private fun populateProfile(profileResponse: PetProfileResponse?, contextConfig: ContextConfig) {
        if (profileResponse != null) {
            val petCatalogResponse = petCatalog
            petId = profileResponse.id
            // indexOf depends on PetModel equality between the profile's type and the catalog
            // entries.
            findViewById<Spinner>(R.id.petType).setSelection(petCatalogResponse.PET_TYPES.indexOf(profileResponse.petType))
            val name = profileResponse.nameText()
            name?.let { findViewById<EditText>(R.id.input_petName).setText(it) }
            val nickname = profileResponse.nicknameText()
            nickname?.let { findViewById<EditText>(R.id.input_nickName).setText(it) }
            val description = profileResponse.descriptionText()
            description?.let { findViewById<EditText>(R.id.input_moreInformation).setText(it) }
            profileResponse.gender?.let { setPetGender(it) }
            profileResponse.birthday?.let {
                // The birthday arrives as a numeric string; the number goes to the host, and the
                // text shown uses the site's language and region as its locale.
                val birthday = it.toLong()
                val locale = Locale(contextConfig.website.language, contextConfig.website.region)
                dataListener.onBirthdaySelected(birthday)
                findViewById<EditText>(R.id.input_birthday).setText(profileResponse.getBirthdayDate(locale))
            }
            // Only the first asset is used as the preview picture.
            profileResponse.assets?.firstOrNull()?.let {
                if (NavigationUtils.isAlive(context as CreatePetProfileActivity)) {
                    Glide.with(findViewById<ImageView>(R.id.ivPetImage).context)
                        .asBitmap()
                        .load(it.url)
                        .apply(RequestOptions.centerCropTransform())
                        .into(findViewById<ImageView>(R.id.ivPetImage))
                }
            }
            // Setting the type here means a later type callback for the same type finds
            // selectedPetType equal and does not clear the foods loaded below.
            selectedPetType = profileResponse.petType

            if (selectedPetType?.id == PetStrings.PetTypeId.DOG.id) {
                profileResponse.breed?.let {
                    // Storing the index lets setBreedList select it again after the breed adapter
                    // is replaced.
                    breedIndex = petCatalogResponse.BREEDS.DOG.indexOf(it)
                    findViewById<Spinner>(R.id.petBreed).setSelection(breedIndex)
                }
                profileResponse.favouriteFoodBrands?.let {
                    // The favourite-food list is stored for the dog and cat cases, while the
                    // small-pet branch below only passes it to setFoodList.
                    favouriteFoods = it as ArrayList<PetModel>
                    setFoodList(it)
                }
            } else if (selectedPetType?.id == PetStrings.PetTypeId.CAT.id) {
                profileResponse.breed?.let {
                    breedIndex = petCatalogResponse.BREEDS.CAT.indexOf(it)
                    findViewById<Spinner>(R.id.petBreed).setSelection(breedIndex)
                }
                profileResponse.favouriteFoodBrands?.let {
                    favouriteFoods = it as ArrayList<PetModel>
                    setFoodList(it)
                }
            } else if (selectedPetType?.id == PetStrings.PetTypeId.SMALL_PET.id || selectedPetType?.id == PetStrings.PetTypeId.HORSE.id || selectedPetType?.id == PetStrings.PetTypeId.BIRD.id || selectedPetType?.id == PetStrings.PetTypeId.FISH.id) {
                profileResponse.favouriteFoodBrands?.let {
                    setFoodList(it)
                }
                profileResponse.breedDescription?.let {
                    findViewById<EditText>(R.id.input_other_breed).setText(it)
                }
            } else if (selectedPetType?.id == PetStrings.PetTypeId.OTHER.id) {
                profileResponse.foodBrandDescription?.let {
                    findViewById<EditText>(R.id.input_otherFoodBrand).setText(it)
                }
                profileResponse.species?.let {
                    findViewById<EditText>(R.id.input_petSpecies).setText(it)
                }
                profileResponse.breedDescription?.let {
                    findViewById<EditText>(R.id.input_other_breed).setText(it)
                }
            }
            // refreshLabels sets the Save text back to PetStrings.save, so it has to run before this
            // for the edit label to stay.
            findViewById<Button>(R.id.saveButton).text = context.resources.getString(R.string.button_edit_petprofile)
        }
    }

    /**
     * Marks the labels that every type requires, sets the terms link text and the HTML GDPR
     * consent text, then marks the type-specific labels.
     */
    private fun updateLabels(petType: PetModel) {
        val mandatoryLabel = findViewById<TextView>(R.id.tv_mandatoryDisclaimer)
        markMandatory(mandatoryLabel)
        val petTypeLabel = findViewById<TextView>(R.id.tv_petTypeLabel)
        markMandatory(petTypeLabel)
        val nameLabel = findViewById<TextView>(R.id.tve_petNameLabel)
        markMandatory(nameLabel)
        val petBirthdayLabel = findViewById<TextView>(R.id.tve_petBirthdayLabel)
        markMandatory(petBirthdayLabel)
        findViewById<TextView>(R.id.terms_and_conditions_text).text = getContext().getString(R.string.pet_profile_create_terms_and_conditions_link)
        val legalText = getContext().getString(R.string.pet_profile_create_gdpr_consent_link)
        val termsAndConditions = findViewById<TextView>(R.id.terms_and_conditions_text)
        markMandatory(termsAndConditions)
        val result = toSpanned(legalText)
        if (result != null) {
            findViewById<TextView>(R.id.checkBoxTermsConditionsGdprText).text = result
        }
        // Only adds asterisks and never removes them, so labels marked for an earlier type keep
        // their marker after a switch.
        when (petType.id) {
            PetStrings.PetTypeId.DOG.id, PetStrings.PetTypeId.CAT.id -> {
                val breedLabel = findViewById<TextView>(R.id.tvs_petRaceLabel)
                markMandatory(breedLabel)
                val favouriteFoodLabel = findViewById<TextView>(R.id.tv_favoriteFoodLabel)
                markMandatory(favouriteFoodLabel)
            }
            PetStrings.PetTypeId.SMALL_PET.id, PetStrings.PetTypeId.HORSE.id, PetStrings.PetTypeId.BIRD.id, PetStrings.PetTypeId.FISH.id -> {
                val favouriteFoodLabel = findViewById<TextView>(R.id.tv_favoriteFoodLabel)
                markMandatory(favouriteFoodLabel)
            }
            PetStrings.PetTypeId.OTHER.id -> {
                val speciesLabel = findViewById<TextView>(R.id.tve_petSpeciesLabel)
                markMandatory(speciesLabel)
            }
        }
    }

    /**
     * Paints each checkbox container with the primary outline when checked and the gray outline
     * otherwise, then sets Save from the required fields.
     */
    private fun updateButtonState(petType: PetModel) {
        val isConsentChecked = findViewById<CheckBox>(R.id.checkBoxTermsConditionsGdpr).isChecked
        val isTermsChecked = findViewById<CheckBox>(R.id.checkBoxTermsConditions).isChecked
        var shouldEnable: Boolean
        findViewById<RelativeLayout>(R.id.termsAndConditionsContainer).setBackgroundResource(if (isTermsChecked) R.drawable.outline_rounded_corners_primary else R.drawable.outline_rounded_corners_gray)
        findViewById<RelativeLayout>(R.id.checkBoxTermsConditionsGdprContainer).setBackgroundResource(if (!isConsentChecked) R.drawable.outline_rounded_corners_gray else R.drawable.outline_rounded_corners_primary)
        val isNameFilled = findViewById<EditText>(R.id.input_petName).text.isNotEmpty()
        val isBirthdayFilled = findViewById<EditText>(R.id.input_birthday).text.isNotEmpty()
        // Example: a dog with terms checked, name "Rex", a birthday and one food chip enables
        // Save, and leaving consent unchecked changes only its border; for OTHER, a filled species
        // replaces the food requirement.
        if (petType.id != PetStrings.PetTypeId.OTHER.id) {
            val isSelectedFoodEmpty = findViewById<RecyclerView>(R.id.favouriteFoodsRecyclerView).isActivated
            shouldEnable = isTermsChecked && isNameFilled && isBirthdayFilled && isSelectedFoodEmpty
            findViewById<Button>(R.id.saveButton).isEnabled = shouldEnable
        } else {
            val isSpeciesFilled = findViewById<EditText>(R.id.input_petSpecies).text.isNotEmpty()
            shouldEnable = isTermsChecked && isNameFilled && isBirthdayFilled && isSpeciesFilled
            findViewById<Button>(R.id.saveButton).isEnabled = shouldEnable
        }
    }

    /**
     * The flagged overload exists only from API 24 (Android N); older devices use the
     * single-argument form.
     */
    private fun toSpanned(htmlString: String): Spanned? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(htmlString)
        }
    }

    /**
     * Every "*" is stripped first so repeated calls never stack markers: for example "Name*"
     * becomes "Name" and then "Name" plus a red asterisk. The mandatory disclaimer gets the
     * asterisk in front, every other label gets it at the end.
     */
    private fun markMandatory(mandatoryView: TextView) {
        // toString drops any earlier spans, so the label is rebuilt from its plain text each time.
        var text = mandatoryView.text.toString()
        if (text.contains("*")) {
            text = text.replace("*", "")
        }
        var result: Spanned? = null
        result = if (mandatoryView.id == findViewById<TextView>(R.id.tv_mandatoryDisclaimer).id) {
            val txt = "<font color='red'>*</font>$text"
            toSpanned(txt)
        } else {
            val txt = "$text<font color='red'>*</font>"
            toSpanned(txt)
        }

        if (result != null) {
            mandatoryView.text = result
        }
    }

    /**
     * Breed spinner choices reach the host only for dogs and cats; other types describe their
     * breed in the free-text field read by petBreed.
     */
    private fun notifyBreedChanged(petBreed: PetModel) {
        if (selectedPetType?.id == PetStrings.PetTypeId.DOG.id || selectedPetType?.id == PetStrings.PetTypeId.CAT.id) {
            dataListener.onBreedSelected(petBreed)
        }
    }
}
