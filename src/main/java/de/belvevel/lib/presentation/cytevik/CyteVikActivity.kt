/*
 * Hosts the feedback screen: it inflates a layout with a toolbar and a fragment container, places
 * a CyteVikFragment in that container only when none is there yet, and reports page tracking data.
 * The toolbar's up arrow finishes the activity, and onHideContent and onShowContent pass straight
 * through to the base class's hideContent and showContent.
 */
package de.belvevel.lib.presentation.cytevik

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import de.bitiba.R
import cytevik.CyteVikFragment
import app.injection3.BaseActivity
import app.core.PageTracker
import app.ui.NavigationUtils

class CyteVikActivity : BaseActivity() {

    private lateinit var toolbar: androidx.appcompat.widget.Toolbar

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CyteVikActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_feedback)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar()
        // After recreation, for example on rotation, the fragment manager has already restored the
        // fragment, so this check keeps a second copy from being added to the same container.
        if ((supportFragmentManager.findFragmentById(R.id.in_app_feedback_fragment_container) as CyteVikFragment?) == null) {
            val fragment = CyteVikFragment.newInstance()
            NavigationUtils.showFragment(supportFragmentManager, fragment, R.id.in_app_feedback_fragment_container)
        }
    }

    override fun onHideContent() {
        hideContent()
    }

    override fun onShowContent() {
        showContent()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.menu_item_in_app_feedback)
        toolbar.setTitleTextAppearance(this, android.R.style.TextAppearance_Medium)
        // The navigation tap closes the screen directly and does not go through
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun getTrackingName(): String? {
        return "app.customer_feedback"
    }

    /**
     * The base map is copied into a mutable map so section and page type can be overwritten;
     * PageTracker.putSubsections then adds the subsection entries derived from
     * "/customerfeedback/home".
     */
    override fun buildTrackingData(trackingName: String): Map<String, String> {
        val pageData = super.buildTrackingData(trackingName).toMutableMap()
        pageData["app.page.section"] = "customer feedback"
        pageData["app.page.pagetype"] = "customer feedback"

        PageTracker.putSubsections(pageData, "/customerfeedback/home")
        return pageData
    }
}
