/*
 * Shows one pet's profile screen: a round pet photo, breed and birthday info, a birthday
 * countdown, a saved-products section, a magazine menu and a config-driven web card. onCreate
 * reads the starting profile from the activity intent, and onViewCreated builds the presenter and
 * wires the toolbar. Each onResume reads an image URI from the intent and asks the presenter to
 * reload profiles. The presenter then calls back into showPetProfile, which binds the views and
 * requests recommendations and the magazine menu. The remaining callbacks only switch the wishlist
 * section between its list and its empty state.
 */
package app.pet.ui

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.adobe.marketing.mobile.MobileCore
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.TelvoVikObject
import de.belvevel.lib.api.model.magazine.MenuExportV4
import de.belvevel.lib.api.model.magazine.Subcategory
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.petprofile.petdetail.PetImageActivity
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity
import de.belvevel.lib.presentation.wishlist.WishListActivity
import app.dialog.BaseDialogFragment
import app.core.CountryStore
import app.core.IntentFactory
import app.core.UserSettings
import app.media.UrlUtil
import app.petprofile.PetDefaultImages
import app.petprofile.PetStrings
import app.petprofile.nameText
import app.resources2.ResourceIds
import app.ui.EndSpacingDecoration
import app.ui.NavigationUtils
import app.ui.setVisibleWhenPresent
import auth.session.SessionManager
import com.bumptech.glide.request.RequestOptions
import app.config.ContextConfigController
import dagger.android.support.AndroidSupportInjection as FragmentInjector

/**
 * Acts as the listener for the presenter and for each SavedProductsController it creates, and as
 * the single click handler for the image and buttons; onClick tells clicks apart by view id.
 */
class PetDetailFragment : BaseDialogFragment(), SavedProductsController.SavedProductsListener, View.OnClickListener, PetProfilePresenter.PetProfileListener {

    /**
     * Stays null until onViewCreated runs with an attached activity; most calls go through ?., so
     * they are skipped while it is null.
     */
    private var controller: PetProfilePresenter? = null

    /**
     * Starts as the profile passed in the intent and is replaced by every profile the presenter
     * delivers; it must be set before onViewCreated, because initController reads it.
     */
    lateinit var petProfile: PetProfileResponse
    /**
     * Refreshed from the intent on every onResume; when non-null, bindPetProfile loads this URI
     * instead of the profile's first asset URL.
     */
    private var imageUri: Uri? = null

    /**
     * Nothing in this class assigns these lateinit fields; they must be set before onViewCreated,
     * where initController hands them to the presenter.
     */
    lateinit var sessionController: SessionManager

    lateinit var contextConfigController: ContextConfigController

    lateinit var countryUtil: CountryStore

    lateinit var customerSettingsController: UserSettings

    lateinit var sharedPreferences: SharedPreferences

    /**
     * Does nothing without an attached activity; the fragment is passed twice, once right after
     * the activity and again as the last argument.
     */
    private fun initController() {
        this.activity?.let {
            controller = PetProfilePresenter(it, this, petProfile, contextConfigController, sessionController, countryUtil, customerSettingsController, sharedPreferences, this)
        }
    }

    /**
     * Lays items out in a horizontal row and takes either end spacing or snap-to-item, never both;
     * nested scrolling is turned off on the list.
     */
    private fun setupRecycler(recyclerView: RecyclerView?, showWithSpace: Boolean) {
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        recyclerView?.setNestedScrollingEnabled(false)
        if (showWithSpace) {
            // getDimension returns pixels as a float, and toInt truncates the fraction.
            val spaceWidth = resources.getDimension(R.dimen.recycler_view_item_space).toInt()
            recyclerView?.addItemDecoration(EndSpacingDecoration(spaceWidth))
        } else {
            LinearSnapHelper().attachToRecyclerView(recyclerView)
        }
    }

    /**
     * The opposite of showWishlistItems; the placeholder art is picked by pet type id, with any id
     * other than dog or cat falling back to the generic image. It needs a live view because the
     * image lookups use requireView.
     */
    private fun showWishlistEmpty() {
        view?.findViewById<LinearLayout>(ResourceIds.savedProductsLayout)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(ResourceIds.emptySavedProductsLayout)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ResourceIds.emptySavedProductsTitle)?.text = getString(R.string.pet_detail_wishlist_title, petProfile.nameText())

        val petTypeId = petProfile.petType.id
        when {
            petTypeId == PetStrings.PetTypeId.DOG.typeId -> requireView().findViewById<ImageView>(ResourceIds.emptySavedProductsImage).setImageResource(R.drawable.dog)
            petTypeId == PetStrings.PetTypeId.CAT.typeId -> requireView().findViewById<ImageView>(ResourceIds.emptySavedProductsImage).setImageResource(R.drawable.cat)
            else -> requireView().findViewById<ImageView>(ResourceIds.emptySavedProductsImage).setImageResource(R.drawable.allpets)
        }
    }

    private fun showWishlistItems() {
        view?.findViewById<LinearLayout>(ResourceIds.savedProductsLayout)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(ResourceIds.emptySavedProductsLayout)?.visibility = View.GONE
    }

    /**
     * The presenter is built before the toolbar menu listener is set, since that listener calls
     * into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initController()

        requireView().findViewById<Toolbar>(ResourceIds.toolbar).setNavigationIcon(R.drawable.arrow_left_mid)
        requireView().findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener { this.activity?.finish() }

        requireView().findViewById<Toolbar>(ResourceIds.toolbar).inflateMenu(R.menu.pet_details_menu_items)

        // -1 as an ARGB int is opaque white, so the overflow icon is tinted to match the white
        // collapsed title.
        requireView().findViewById<Toolbar>(ResourceIds.toolbar).overflowIcon?.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP)

        requireView().findViewById<Toolbar>(ResourceIds.toolbar).setOnMenuItemClickListener { item -> controller!!.onMenuItemSelected(item) }

        requireView().findViewById<CollapsingToolbarLayout>(ResourceIds.collapsingToolbar).setCollapsedTitleTextColor(Color.WHITE)

        // A null value hides the card below; the same value is captured by the click handler.
        val telvoVik: TelvoVikObject? = contextConfigController.contextConfig.website.paths.telvoVik

        // the vet search card is only shown when the config provides a vet search
        val telvoVikCard = requireView().findViewById<View>(ResourceIds.containerTelvovik)
        telvoVikCard.setVisibleWhenPresent(telvoVik)

        // One handler is shared by the card and its button; it does nothing when the fragment is
        // detached or the config has no entry, and otherwise opens the absolute form of the home
        // path before logging an analytics action.
        val onTelvoVikClick: (View) -> Unit = {
            if (context != null && telvoVik != null) {
                BaseWebActivity.launch(context, UrlUtil.toAbsoluteUrl(telvoVik.home))
                MobileCore.trackAction("app.card.click: telvovik", null)
            }
        }

        requireView().findViewById<CardView>(ResourceIds.telvoVikCard).setOnClickListener(onTelvoVikClick)
        requireView().findViewById<Button>(ResourceIds.telvoVikButton).setOnClickListener(onTelvoVikClick)

        // Only the magazine list is set up here, with spacing; its adapter is attached later in
        // displayMagazineMenu.
        setupRecycler(requireView().findViewById<RecyclerView>(ResourceIds.magazineRecycler), true)
        requireView().findViewById<Button>(ResourceIds.feedbackButton).setOnClickListener(this)
    }

    /**
     * On a load failure the wishlist section shows its empty state rather than an error, and only
     * while the activity is still alive.
     */
    override fun showLoadError() {
        if (NavigationUtils.isAlive(this.activity)) {
            showWishlistEmpty()
        }
    }

    /**
     * Reads the saved product ids at call time and builds a fresh SavedProductsController around
     * the saved-products list; the instance is not kept, and it reports back through this
     * fragment's listener methods.
     */
    fun showProductRecommendations() {
        activity?.let {
            val savedProductIds = customerSettingsController.savedProductIds
            SavedProductsController(savedProductIds, countryUtil, contextConfigController.contextConfig, view?.findViewById<RecyclerView>(ResourceIds.savedProductsRecycler), it, this)

            view?.findViewById<TextView>(ResourceIds.savedProductsTitle)?.text = getString(R.string.pet_detail_wishlist_title, petProfile.nameText())

        }
    }

    fun hideNavigationMenu() {
        view?.findViewById<LinearLayout>(ResourceIds.magazineMenuContainer)?.visibility = View.GONE
    }

    /**
     * Delegates to the base class's server-error display.
     */
    override fun showError() {
        showServerError()
    }

    /**
     * Injection runs before super.onCreate. The profile comes from the activity intent under
     * "PET_ID"; if that extra is absent, petProfile stays unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
        val serializableExtra = this@PetDetailFragment.activity?.intent?.getSerializableExtra("PET_ID")
        if (serializableExtra != null) {
            this.petProfile = serializableExtra as PetProfileResponse
        }
    }

    /**
     * Fills the header from the given profile and then rebuilds the saved-products section. Both
     * image paths use the pet-type placeholder and a circle crop; a local URI is loaded as a
     * bitmap.
     */
    fun bindPetProfile(profile: PetProfileResponse) {
        if (imageUri != null) {
            activity?.let {
                Glide.with(it).asBitmap()
                        .load(imageUri)
                        .apply(RequestOptions().placeholder(PetDefaultImages.getDefaultImage(profile.petType.id)))
                        .apply(RequestOptions.circleCropTransform())
                        .into(requireView().findViewById<ImageView>(ResourceIds.myPetImage))
            }
        } else {
            // Null when the asset list is null or empty.
            val url: String? = profile.assets?.firstOrNull()?.url
            activity?.let {
                Glide.with(it).load(url)
                        .apply(RequestOptions().placeholder(PetDefaultImages.getDefaultImage(profile.petType.id)))
                        .apply(RequestOptions.circleCropTransform())
                        .into(requireView().findViewById<ImageView>(ResourceIds.myPetImage))
            }

        }
        requireView().findViewById<ImageView>(ResourceIds.myPetImage).contentDescription =
                profile.nameText()
        // With a breed, the info line reads "breed | birthday message"; without one, it shows only
        // the birthday message.
        if (profile.breed != null) {
            requireView().findViewById<TextView>(ResourceIds.myPetInfo).setText(profile.breed?.translation + " | " + profile.birthdayMessage)
        } else {
            requireView().findViewById<TextView>(ResourceIds.myPetInfo).setText(profile.birthdayMessage)
        }
        requireView().findViewById<TextView>(ResourceIds.myPetDescription).setText(profile.description)

        requireView().findViewById<CollapsingToolbarLayout>(ResourceIds.collapsingToolbar).title = profile.nameText()

        // The description view is hidden when the profile has no description.
        requireView().findViewById<View>(ResourceIds.myPetDescription).setVisibleWhenPresent(profile.description)

        // The two birthday containers are toggled independently; the countdown labels are only
        // filled when today is not the birthday.
        val daysToBirthday = profile.daysToBirthday()
        requireView().findViewById<RelativeLayout>(ResourceIds.birthdaySoonContainer).visibility = if (profile.hasBirthdaySoon()) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(ResourceIds.birthdayTodayContainer).visibility = if (profile.hasBirthdayToday()) View.VISIBLE else View.GONE
        if (profile.hasBirthdayToday()) {
            requireView().findViewById<TextView>(ResourceIds.birthdayTodayTitle).setText(getString(R.string.pet_profile_details_birthday_today_title, profile.nameText()))
        } else {
            requireView().findViewById<TextView>(ResourceIds.birthdayMessage).setText(getString(R.string.pet_profile_details_birthday_message, profile.nameText()))
            // countdown shown as whole weeks plus remaining days
            val weeks = daysToBirthday / 7
            // For example, 17 days gives weeks 2 and days 3, while 8 days gives 1 and 1.
            val days = daysToBirthday % 7
            requireView().findViewById<TextView>(ResourceIds.birthdayWeeksCount).setText(weeks.toString())
            requireView().findViewById<TextView>(ResourceIds.birthdayDaysCount).setText(days.toString())
            // The plural label is used only for counts above one, so 8 days reads "1 week" and "1
            // day".
            requireView().findViewById<TextView>(ResourceIds.birthdayWeeksLabel).setText(if (weeks > 1) getString(R.string.pet_details_birthday_weeks) else getString(R.string.pet_details_birthday_week))
            requireView().findViewById<TextView>(ResourceIds.birthdayDaysLabel).setText(if (days > 1) getString(R.string.pet_details_birthday_days) else getString(R.string.pet_details_birthday_day))
        }

        // Listeners are set on each bind; onClick matches them by view id.
        requireView().findViewById<ImageView>(ResourceIds.myPetImage).setOnClickListener(this)
        requireView().findViewById<Button>(ResourceIds.savedProductsButton).setOnClickListener(this)
        requireView().findViewById<Button>(ResourceIds.exploreProductsButton).setOnClickListener(this)

        showProductRecommendations()
    }

    /**
     * Inflates without attaching, so the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pet_detail, container, false)
    }

    /**
     * A menu without countries hides the menu container. When navigation is missing or has no
     * categories, the method returns without setting an adapter. Each category click opens the
     * category URL in a web screen.
     */
    fun displayMagazineMenu(menu: MenuExportV4) {
        if (menu.countries == null) hideNavigationMenu()
        val navigation = menu.countries?.navigation
        context?.let {
            if (navigation == null || navigation.categories.isEmpty()) return

            val adapter = MagazineAdapter(it, navigation, object : MagazineAdapter.OnMagazineClickListener {

                override fun onItemClick(v: View, category: Subcategory) {
                    BaseWebActivity.launch(context, category.url)
                }
            })
            requireView().findViewById<RecyclerView>(ResourceIds.magazineRecycler).adapter = adapter
            // Nested scrolling is disabled again, this time through ViewCompat.
            ViewCompat.setNestedScrollingEnabled(requireView().findViewById<View>(ResourceIds.magazineRecycler), false)
        }
    }

    /**
     * Ignored once the activity is gone. The profile is bound first and stored afterwards, and
     * then recommendations are loaded into their container and the magazine menu is requested.
     */
    override fun showPetProfile(profile: PetProfileResponse) {
        if (NavigationUtils.isAlive(this.activity)) {
            bindPetProfile(profile)

            this@PetDetailFragment.petProfile = profile
            controller?.also {
                it.loadRecommendations(requireView().findViewById<ViewGroup>(ResourceIds.viewRecommendationsContainer), profile)
                it.loadMagazineMenu()
            }
        }
    }

    /**
     * The ids are looked up on every click; a null view or an unmatched id falls through without
     * doing anything. Each handled click logs an analytics action before navigating.
     */
    override fun onClick(v: View?) {
        val clicked = v?.id
        val saveListId = requireView().findViewById<Button>(ResourceIds.savedProductsButton).id
        val exploreProductsId = requireView().findViewById<Button>(ResourceIds.exploreProductsButton).id
        val petImageId = requireView().findViewById<ImageView>(ResourceIds.myPetImage).id
        val contactUsId = requireView().findViewById<Button>(ResourceIds.feedbackButton).id
        when {
            clicked == saveListId -> {
                MobileCore.trackAction("app.button.click: saved_products", null)
                WishListActivity.start(activity)
            }
            clicked == exploreProductsId -> {
                MobileCore.trackAction("app.button.click: explore_products", null)
                activity?.also {
                    SearchHomeActivity.launchOptionally(it)
                }

            }
            clicked == petImageId -> {
                MobileCore.trackAction("app.click: pet_image", null)
                // The full-screen image opens only when the profile has at least one asset, and it
                // uses the first one.
                if (petProfile.assets != null && !petProfile.assets!!.isEmpty())
                    PetImageActivity.start(context, petProfile.assets!![0].url)
            }

            clicked == contactUsId ->{
                MobileCore.trackAction("app.button.click: pet_feedback", null)
                IntentFactory.sendFeedbackEmail(activity)
            }

        }
    }

    /**
     * wishList is not read here; this only switches the section to show its list.
     */
    override fun displayProducts(wishList: List<ProductDetailModel>) {
        if (NavigationUtils.isAlive(this.activity)) {
            showWishlistItems()
        }
    }

    /**
     * The presenter is told about the item, but the return value always comes from the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        controller?.onMenuItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * When recommendations fail, the saved-products section is rebuilt instead.
     */
    override fun showRecommendationsError() {
        showProductRecommendations()

    }

    /**
     * The image URI is re-read before the reload, so the next showPetProfile binds whatever URI
     * the intent holds now; profiles are reloaded on every resume.
     */
    override fun onResume() {
        super.onResume()
        activity?.intent?.also { intent ->
            imageUri = intent.getParcelableExtra("PET_IMAGE_URI")
        }
        controller?.loadPetProfiles()
    }

    companion object {

        /**
         * Takes no arguments, because the profile comes from the host activity's intent.
         */
        fun newInstance(): PetDetailFragment {
            return PetDetailFragment()
        }
    }
}
