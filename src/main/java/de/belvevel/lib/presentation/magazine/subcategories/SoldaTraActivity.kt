/*
 * Shows the subcategories of one magazine category passed in through the launch intent. onCreate
 * reads the category, reuses or creates the SoldaTraFragment, hands it the category and titles the
 * toolbar with the category name. That name also feeds back-click and page tracking. With no
 * category in the intent, the fragment gets none and the toolbar is left without a title or back
 * handler.
 */
package de.belvevel.lib.presentation.magazine.subcategories

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.adobe.marketing.mobile.MobileCore

import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category

import app.soldatra.SoldaTraFragment

import java.util.HashMap

import app.injection3.BaseActivity

import app.ui.NavigationUtils

import app.core.PageTracker

class SoldaTraActivity : BaseActivity() {
    private var category: Category? = null
    private var toolbar: Toolbar? = null

    override fun getTrackingName(): String
        = "app.magazine"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_subcategories)

        // Same extra key that Launcher.launch writes; null when the screen is started without it.
        category = intent.getSerializableExtra("magazine_category") as Category?

        var fragment: SoldaTraFragment? = supportFragmentManager.findFragmentById(R.id.fragment_subcategory_container) as SoldaTraFragment?
        if (fragment == null) {
            fragment = SoldaTraFragment.newInstance()
            NavigationUtils.showFragment(supportFragmentManager, fragment, R.id.fragment_subcategory_container)
        }

        // Assigned before setupToolbar, which reads the field.
        toolbar = findViewById<Toolbar>(R.id.toolbar)

        category?.let {
            fragment?.setCategory(it)
            setupToolbar(it.name)
        }
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(title)

        toolbar
                ?.setTitleTextAppearance(this,
                        android.R.style.TextAppearance_Medium)

        toolbar?.setNavigationOnClickListener { view ->
            trackBackClick(title)
            finish()
        }
    }

    /**
     * Reports the category name as sub-state, so the back event shows which category was left.
     */
    private fun trackBackClick(subCategory: String) {
        val contextData = HashMap<String, String>()
        contextData.put("app.sub_state", subCategory)
        contextData.put("app.pagename", "app.magazine")
        MobileCore.trackAction("app.magazine.click: back", contextData)
    }

    override fun buildTrackingData(trackingName: String): Map<String, String> {
        val result = super.buildTrackingData(trackingName).toMutableMap()
        category?.let {
            // An empty name adds nothing, leaving only the base data; for a category named Cats
            // the subsection path becomes /magazine/Cats.
            if (it.name.length > 0) {
                result.put("app.sub_state", it.name)
                result.put("app.page.section", "magazine")
                result.put("app.page.pagetype", "magazine")
                PageTracker.putSubsections(result, "/magazine/" + it.name)
            }
        }

        return result
    }

    override fun onShowContent() {
        showContent()
    }

    override fun onHideContent() {
        hideContent()
    }

    companion object Launcher {
        /**
         * The category may be null; it is stored whole in the intent, and onCreate reads it back
         * with getSerializableExtra under the same key.
         */
        fun launch(context: Context, category: Category?) {
            val intent = Intent(context, SoldaTraActivity::class.java)
            intent.putExtra("magazine_category", category)
            context.startActivity(intent)
        }
    }
}
