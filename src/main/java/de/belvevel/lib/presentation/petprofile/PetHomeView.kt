/*
 * Shows one of three states in a swipe-to-refresh layout: a horizontal list of pet profiles,
 * introduction steps, or error info. Each of the three setters sets the button text and the
 * errorShown flag, toggles the intro text and the content block, replaces the list adapter and
 * reattaches the pager indicator. onFinishInflate configures the list, its spacing decoration and
 * the listeners once. Button clicks, pull-to-refresh and pet taps are passed on to a
 * PetHomeListener, which must be set through setPetViewListener before any of them happens.
 */
package de.belvevel.lib.presentation.petprofile

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.petprofile.PetListAdapter
import app.petprofile.UspAdapter
import app.ui.EndSpacingDecoration
import app.ui.HorizontalAwareSwipeRefreshLayout
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse
import de.belvevel.lib.presentation.home.HomeActivity
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import java.util.LinkedHashMap

/**
 * Petprofile main view
 */
class PetHomeView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    HorizontalAwareSwipeRefreshLayout(context, attrs), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PetListAdapter.OnPetClickListener {

    /**
     * Created once in onFinishInflate and then removed or re-added as the number of shown profiles
     * changes, so the same instance is reused.
     */
    private var itemDecoration: EndSpacingDecoration? = null

    /**
     * Only showError sets this to true, and the other two setters reset it, so it always matches
     * the state that was set last.
     */
    private var errorShown = false

    /**
     * Reading this before setPetViewListener throws UninitializedPropertyAccessException, so a
     * click or refresh before then crashes.
     */
    private lateinit var listener: PetHomeListener

    override fun onClick(v: View?) {
        // The when branch compares the clicked view's id with the button's id, looked up on every
        // click.
        when (v?.id) {
            // Retry after an error, otherwise start the pet profile creation flow
            findViewById<Button>(R.id.btn_create_profile).id -> {
                // For example, after showError the button shows the retry text and the flag is
                // true, so the click triggers a retry rather than profile creation.
                if (errorShown) {
                    listener.onRetryClicked()
                } else {
                    listener.onCreateClicked()
                }
            }
        }
    }

    /**
     * Set layout manager and various parameters on views after inflation
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_petprofiles)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_petprofiles)?.itemAnimator = DefaultItemAnimator()
        // Stops the horizontal list from dispatching nested scroll events to the enclosing refresh
        // layout.
        findViewById<RecyclerView>(R.id.rv_petprofiles)?.isNestedScrollingEnabled = false

        // Add item decoration
        itemDecoration = EndSpacingDecoration(resources.getDimension(R.dimen.layout_standard_margin).toInt())
        // Added here once, so setPetProfileAdapter only re-adds it when the list has no decoration
        // at all.
        findViewById<RecyclerView>(R.id.rv_petprofiles)?.addItemDecoration(itemDecoration!!)

        // Add click listener
        findViewById<Button>(R.id.btn_create_profile).setOnClickListener(this)

        // Add refresh listener
        findViewById<PetHomeView>(R.id.view_root_petprofiles).setOnRefreshListener(this)
    }

    /**
     * Set adapter with pet profiles
     */
    fun setPetProfileAdapter(petProfiles: List<PetProfileResponse>) {
        findViewById<Button>(R.id.btn_create_profile).setText(R.string.button_create_petprofile)
        errorShown = false

        // Update text
        findViewById<TextView>(R.id.tv_intro).apply {
            visibility = View.GONE
        }
        findViewById<View>(R.id.view_petprofiles_content).apply {
            visibility = View.VISIBLE
        }

        // Show or hide item decoration
        if (petProfiles.size == 1 && itemDecoration != null) {
            // With exactly one profile there is no spacing. An empty list matches neither branch
            // and leaves the decoration as it is.
            findViewById<RecyclerView>(R.id.rv_petprofiles)?.removeItemDecoration(itemDecoration!!)
        } else if (petProfiles.size > 1 && itemDecoration != null) {
            // The count check keeps repeated calls from stacking the decoration. For example, one
            // profile then three profiles removes it and then adds it back exactly once.
            if (findViewById<RecyclerView>(R.id.rv_petprofiles)?.itemDecorationCount == 0) {
                findViewById<RecyclerView>(R.id.rv_petprofiles)?.addItemDecoration(itemDecoration!!)
            }
        }

        // The view must be inflated with a HomeActivity context, or this cast throws
        // ClassCastException.
        val activity = (context as HomeActivity)

        findViewById<RecyclerView>(R.id.rv_petprofiles).apply {
            // Passing this view as the click listener routes pet taps to onPetClick.
            adapter = PetListAdapter(activity, petProfiles, this@PetHomeView)
        }

        findViewById<ScrollingPagerIndicator>(R.id.indicator).apply {
            // Reattached after each adapter swap so the indicator follows the adapter currently
            // set.
            attachToRecyclerView(this@PetHomeView.findViewById<RecyclerView>(R.id.rv_petprofiles))
        }
    }

    /**
     * Set adapter with introduction steps of pet profiles
     */
    fun setPetProfileIntroductionAdapter(uspMap: LinkedHashMap<Int, Int>) {
        findViewById<Button>(R.id.btn_create_profile).setText(R.string.button_create_petprofile)
        errorShown = false

        // Update text
        findViewById<TextView>(R.id.tv_intro).apply {
            visibility = View.VISIBLE
            setText(R.string.introduction_petprofile_pet_home_page)
        }
        findViewById<View>(R.id.view_petprofiles_content).apply {
            visibility = View.GONE
        }

        // Create UspAdapter from the map
        findViewById<RecyclerView>(R.id.rv_petprofiles).apply {
            // LinkedHashMap entries iterate in insertion order, so the steps appear in the order
            // the caller added them.
            adapter = UspAdapter(uspMap.entries)
        }

        findViewById<ScrollingPagerIndicator>(R.id.indicator).apply {
            attachToRecyclerView(this@PetHomeView.findViewById<RecyclerView>(R.id.rv_petprofiles))
        }
    }

    /**
     * Set error view layout
     */
    fun showError(errorMap: LinkedHashMap<Int, Int>) {
        findViewById<Button>(R.id.btn_create_profile).setText(R.string.pet_home_button_retry)
        // Makes the next button click call onRetryClicked instead of onCreateClicked.
        errorShown = true

        // Update text
        findViewById<TextView>(R.id.tv_intro).apply {
            visibility = View.VISIBLE
            setText(R.string.pet_home_error_title)
        }
        findViewById<View>(R.id.view_petprofiles_content).apply {
            visibility = View.GONE
        }

        // Remove item decoration
        if (itemDecoration != null) {
            // Error pages have no spacing, and setPetProfileAdapter restores it when more than one
            // profile is shown later.
            findViewById<RecyclerView>(R.id.rv_petprofiles)?.removeItemDecoration(itemDecoration!!)
        }

        // Show info of page from the map
        findViewById<RecyclerView>(R.id.rv_petprofiles).apply {
            adapter = UspAdapter(errorMap.entries)
        }

        findViewById<ScrollingPagerIndicator>(R.id.indicator).apply {
            attachToRecyclerView(this@PetHomeView.findViewById<RecyclerView>(R.id.rv_petprofiles))
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh and the retry button go to the same callback.
        listener.onRetryClicked()
    }

    override fun onPetClick(petProfile: PetProfileResponse) {
        listener.onPetProfileSelected(petProfile)
    }

    /**
     * Hide refresh layout if it's visible
     */
    fun stopRefreshing() {
        with(findViewById<PetHomeView>(R.id.view_root_petprofiles)) {
            // The spinner is only cleared while a refresh is in progress.
            if (isRefreshing) {
                isRefreshing = false
            }
        }
    }

    /**
     * Set listener
     */
    fun setPetViewListener(listener: PetHomeListener) {
        this.listener = listener
    }

    /*
    *
    * LISTENER
    *
    */
    interface PetHomeListener {
        fun onRetryClicked()
        fun onCreateClicked()
        fun onPetProfileSelected(petProfile: PetProfileResponse)
    }
}
