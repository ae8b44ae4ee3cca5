/*
 * Shows the description of one consent category. start stores the category code in the intent
 * under KEY_CONSENT_PREFERENCE, and onCreate reads it back, titles the toolbar from that code and
 * adds a PreferenceDescriptionFragment built from the code and the current country's siteId. If
 * the extra is absent, neither the toolbar nor the fragment is set up. The tracking overrides tag
 * the page with the consent section and its own subsection path.
 */
package de.belvevel.lib.presentation.home.onetrust

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import app.core.PageTracker
import app.device.PreferenceDescriptionFragment
import app.injection3.BaseActivity
import app.ui.NavigationUtils

import de.bitiba.R

class ConsentDescriptionActivity : BaseActivity() {

    companion object {
        /**
         * The extra key written here must match the one onCreate reads, or the screen opens empty.
         */
        fun start(context: Context, whichPreference: String) {
            val intent = Intent(context, ConsentDescriptionActivity::class.java)
            intent.putExtra("KEY_CONSENT_PREFERENCE", whichPreference)
            context.startActivity(intent)
        }
    }

    /**
     * setSupportActionBar must run first, because only then does supportActionBar refer to this
     * toolbar so the title and up arrow apply to it.
     */
    private fun setupToolbar(title : String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = title
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Codes "1" to "4" pick the strictly necessary, performance, functional and targeting titles.
     * Any other code, for example "7", keeps the app name as the title.
     */
    private fun showCategoryTitle(category : String){
        var title = this.resources.getString(R.string.app_name)
        when(category){
            "1" ->{
                title = this.resources.getString(R.string.consent_preferences_strictly_necessary_category)
            }
            "2" ->{
                title = this.resources.getString(R.string.consent_preferences_performance_category)
            }
            "3" ->{
                title = this.resources.getString(R.string.consent_preferences_functional_category)
            }
            "4" ->{
                title = this.resources.getString(R.string.consent_preferences_targeting_category)
            }
        }
        setupToolbar(title)
    }

    /**
     * Extends the base tracking map with the consent section, page type and this screen's
     * subsection path.
     */
    override fun buildTrackingData(trackingName: String): MutableMap<String, String> {
        return super.buildTrackingData(trackingName).toMutableMap().apply {
            put("app.page.section", "consent")
            put("app.page.pagetype", "consent")
            PageTracker.putSubsections(this, "/consent/cookie and SDK information (3)")
        }
    }

    override fun getTrackingName(): String {
        return "app.consent_preferences_details"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        intent.extras?.let {
            it.getString("KEY_CONSENT_PREFERENCE")?.let { category ->
                showCategoryTitle(category)
                // After recreation the fragment manager has already restored the fragment into the
                // container, so this check keeps a second copy from being added.
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceDescriptionFragment? == null) {
                    val fragmentContainer = PreferenceDescriptionFragment.newInstance(category, countryUtil.getCurrentCountry().siteId)
                    NavigationUtils.addFragment(supportFragmentManager, fragmentContainer, R.id.fragment_container)
                }
            }
        }

    }
    /**
     * The up arrow (android.R.id.home) closes this screen instead of navigating to a parent. The
     * call still reaches super so other items are handled there.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
