/*
 * Shows the top level of the shopping categories in a CategoriesFragment under a fixed toolbar
 * title. onCreate reuses a fragment the manager restored, or creates one with the argument
 * "isHome" set to false, before it sets up the toolbar. Tracking always reports the category
 * "parent" at "category level 1" with no subsection path. Back handling reloads the fragment's
 * categories before it navigates back.
 */
package de.belvevel.lib.presentation.dalsarex.leveltwo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import com.adobe.marketing.mobile.MobileCore
import app.core.PageTracker
import de.bitiba.R
import dalsarex.CategoriesFragment
import app.ui.NavigationUtils

class LevelTwoActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private var contentFragment: CategoriesFragment? = null

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.menu_item_shopping_categories)
    }

    private fun trackBackClick() {
        val data = HashMap<String, String>()
        data["app.category"] = "parent"
        data["app.pagename"] = "app.shopping_categories"
        MobileCore.trackAction("app.shopping_categories.click: back", data)
    }

    override fun buildTrackingData(trackingName: String): Map<String, String> {
        val orientationData = PageTracker.getOrientationContextData(this).toMutableMap()
        // The category is always "parent" because this screen is the top level.
        orientationData["app.category"] = "parent"
        orientationData["app.page.section"] = "shop"
        orientationData["app.page.pagetype"] = "category"
        orientationData["app.page.categorylevel"] = "category level 1"
        orientationData["app.page.isShop"] = "yes"
        // No subsection path is passed for the top level.
        PageTracker.putSubsections(orientationData, null)
        return orientationData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // When a fragment was restored after recreation, it is reused and no new one is added.
        contentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as CategoriesFragment?
        if (contentFragment == null) {
            contentFragment = CategoriesFragment.create()
            contentFragment?.let {
                val bundle: Bundle = Bundle()
                // The arguments are attached before the fragment is added to the container.
                bundle.putBoolean("isHome", false)
                it.arguments = bundle
                NavigationUtils.addFragment(supportFragmentManager, it, R.id.fragment_container)
            }
        }
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        trackMenuClick(id)
        // The up button tracks a back click and finishes; other items go straight to super.
        if (id == android.R.id.home) {
            trackBackClick()
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun handleBack() {
        // Categories are reloaded before navigateBack runs.
        contentFragment?.loadCategories()
        navigateBack()
    }

    public override fun onShowContent() {
        val fragment = contentFragment
        // Content is shown only when a fragment exists and reports categories.
        if (fragment != null && fragment.hasCategories()) {
            showContent()
        }
    }

    fun navigateBack() {
        goBack()
    }

    override fun getTrackingName() : String {
        return "app.shopping_categories"
    }

    companion object Launcher {

        @JvmStatic
        fun start(context: Context) {
            // Nothing is passed to the activity, since it reads no extras.
            context.startActivity(Intent(context, LevelTwoActivity::class.java))
        }
    }
}
