/*
 * Hosts a ConsentPreferenceFragment under a toolbar titled with the preferences button text, whose
 * up arrow closes the screen. start opens it with no extras. The tracking overrides tag the page
 * with the consent section and the cookie selection subsection path.
 */
package de.belvevel.lib.presentation.home.onetrust

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import app.core.PageTracker
import app.device.ConsentPreferenceFragment
import app.injection3.BaseActivity
import app.ui.NavigationUtils

import de.bitiba.R

class ConsentPreferenceActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ConsentPreferenceActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The toolbar becomes the support action bar first, so the title and up arrow set afterwards
     * apply to it.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = this.resources.getString(R.string.consent_banner_preferences_button)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun buildTrackingData(trackingName: String): MutableMap<String, String> {
        return super.buildTrackingData(trackingName).toMutableMap().apply {
            put("app.page.section", "consent")
            put("app.page.pagetype", "consent")
            PageTracker.putSubsections(this, "/consent/cookie selection (2)")
        }
    }

    override fun getTrackingName(): String {
        return "app.consent_preferences"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setupToolbar()
        // On recreation the restored fragment is already in the container, so one is added only
        // when the container is empty, which prevents duplicates.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) as ConsentPreferenceFragment? == null) {
            val fragmentContainer = ConsentPreferenceFragment.newInstance()
            NavigationUtils.addFragment(supportFragmentManager, fragmentContainer, R.id.fragment_container)
        }
    }

    /**
     * The up arrow closes this screen. Other items are passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
