package de.belvevel.lib.presentation.petprofile.createprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import app.core.PageTracker
import app.petprofile2.CreatePetProfileFragment
import app.ui.NavigationUtils
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse

class CreatePetProfileActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar

    /**
     * Every attached fragment receives every result, so each fragment has to check requestCode
     * itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forward the result to the fragments
        supportFragmentManager.fragments?.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the keyboard stays closed when the form first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_container)

        // Only add a new CreatePetProfileFragment if there is none yet
        if (supportFragmentManager.findFragmentById(R.id.container) as CreatePetProfileFragment? == null) {
            val fragment = CreatePetProfileFragment.newInstance()

            // Pass on the intent extras, which hold the pet profile in the edit flow
            fragment.arguments = intent?.extras

            NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.container)
        }

        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Every menu item is passed to onMenuItemSelected first. Up then also finishes the
        // activity, and the item still reaches super.
        trackMenuClick(itemId)
        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Fragments see permission results before the activity's own handling.
        supportFragmentManager.fragments?.forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Tracked on every resume, so returning from another screen counts as a new page view.
        trackPageView()
    }

    /**
     * Track the page, depending whether the creation flow or editing flow was started
     */
    private fun trackPageView() {
        val map = PageTracker.getOrientationContextData(this).toMutableMap()
        PageTracker.putSubsections(map, "/petprofile/create a pet profile")
        val pageName: String
        val state: String
        // Any extras at all mean the edit flow; start() adds none and startForEdit adds the
        // profile. The edit subsection is added after the create one.
        if (intent?.extras != null) {
            PageTracker.putSubsections(map, "/petprofile/edit a pet profile")
            state = "app.petprofile.edit"
            pageName = " edit_petprofile"
        } else {
            state = "app.petprofile.new"
            pageName = " new_petprofile"
        }

        map["app.pagename"] = pageName
        map["app.page.section"] = "pet profile"
        map["app.page.pagetype"] = "pet profile"

        PageTracker.trackState(state, map)
    }

    override fun onInitViews() {
        super.onInitViews()
    }

    override fun onInitData() {
        super.onInitData()
    }

    /**
     * Add toolbar to screen
     */
    fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Launcher to start the activity
     */
    companion object CreatePetProfileLauncher {
        /**
         * Start activity without intent extra data ( Create flow )
         *
         */
        fun start(context: Activity) {
            val intent = Intent(context, CreatePetProfileActivity::class.java)
            // Request code of the pet profile flow
            context.startActivityForResult(intent, 201)
        }

        /**
         * Start activity with the pet profile as intent extra data ( Edit flow )
         *
         */
        fun startForEdit(context: Activity, petProfile: PetProfileResponse) {
            val intent = Intent(context, CreatePetProfileActivity::class.java)
            intent.putExtra("EXTRA_PET_PROFILE", petProfile)
            context.startActivityForResult(intent, 201)
        }
    }
}
