/*
 * Hosts PetDetailFragment and is started with a pet profile under "PET_ID" and an optional image
 * URI under "PET_IMAGE_URI". The CLEAR_TOP and SINGLE_TOP launch flags make an existing instance
 * on top receive onNewIntent instead of a new activity being created. Page tracking works by
 * overriding the base activity's tracking name and data.
 */
package de.belvevel.lib.presentation.petprofile.petdetail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.injection3.BaseActivity
import app.core.PageTracker
import app.pet.ui.PetDetailFragment
import app.ui.NavigationUtils
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.profile.PetProfileResponse

class PetDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_container)

        // Only add a new fragment if there is none yet
        if (supportFragmentManager.findFragmentById(R.id.container) as PetDetailFragment? == null) {
            // Only created when the container is empty, so a fragment restored after recreation is
            // kept rather than duplicated.
            val fragment = PetDetailFragment.newInstance()
            NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.container)
        }
    }

    /**
     * Only the image URI of the new intent is copied into the activity's own intent. PET_ID is not
     * copied, so getIntent keeps the original profile, and a missing URI overwrites the old one
     * with null.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keep the pet image URI of the new intent
        getIntent().putExtra("PET_IMAGE_URI", intent?.getParcelableExtra<Uri>("PET_IMAGE_URI"))
    }

    override fun onInitViews() {
        super.onInitViews()
    }

    override fun onInitData() {
        super.onInitData()
    }

    override fun getTrackingName(): String {
        return "app.petprofile.petdetails"
    }

    override fun buildTrackingData(trackingName: String): MutableMap<String, String> {
        // Copied into a mutable map so the page fields below can be added to or overwrite the base
        // values.
        val data = super.buildTrackingData(trackingName).toMutableMap()
        data["app.pagename"] = "petdetails"
        data["app.page.section"] = "pet profile"
        data["app.page.pagetype"] = "pet profile"
        PageTracker.putSubsections(data, "/petprofile/pet details")

        return data
    }

    /**
     * Launcher to start the activity
     */
    companion object PetDetailLauncher {
        /**
         * When no image is given, the PET_IMAGE_URI extra is put as null.
         */
        fun start(context: Context, petProfile: PetProfileResponse, image: Uri? = null) {
            val intent = Intent(context, PetDetailActivity::class.java)
            intent.putExtra("PET_ID", petProfile)
            intent.putExtra("PET_IMAGE_URI", image)
            // Ensure only one pet detail activity is shown at a time
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Reuse the activity if it is already on top
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}
