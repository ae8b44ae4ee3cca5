/*
 * Hosts the magazine's top-level category list. It places a CategoryFragment in the container,
 * receives that fragment's callbacks, opens the subcategory screen for a clicked category and
 * reports page and back-click data to analytics. onCreate must assign the toolbar before
 * setupToolbar reads it. The fragment's listener is set on every creation so that clicks reach the
 * current activity.
 */
package de.belvevel.lib.presentation.magazine.categories

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.adobe.marketing.mobile.MobileCore

import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category
import de.belvevel.lib.presentation.magazine.subcategories.SoldaTraActivity

import magazinecategories.CategoryFragment

import java.util.HashMap

import app.injection3.BaseActivity

import app.ui.NavigationUtils

import app.core.PageTracker

class MagazineCategoriesActivity : BaseActivity(), CategoryFragment.CategoryFragmentListener {

    private var toolbar: Toolbar? = null

    override fun getTrackingName(): String
        = "app.magazine"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // Reuses a fragment already in the container, as after recreation, so a second copy is not
        // added; the listener is set on both paths.
        var startFragment: CategoryFragment? = supportFragmentManager.findFragmentById(R.id.fragment_container) as CategoryFragment?
        if (startFragment == null) {
            startFragment = CategoryFragment.get()
            NavigationUtils.showFragment(supportFragmentManager, startFragment!!, R.id.fragment_container)
        }
        startFragment.setListener(this)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.menu_item_magazine)

        toolbar
                ?.setTitleTextAppearance(this,
                        android.R.style.TextAppearance_Medium)

        // Back navigation records the click first, then closes this screen.
        toolbar?.setNavigationOnClickListener { view ->
            this@MagazineCategoriesActivity.trackBackClick()
            finish()
        }
    }

    private fun trackBackClick() {
        val contextData = HashMap<String, String>()
        contextData.put("app.sub_state", "parent")
        contextData.put("app.pagename", "app.magazine")
        MobileCore.trackAction("app.magazine.click: back", contextData)
    }

    /**
     * Passes the whole clicked category on, so the next screen needs no lookup.
     */
    override fun onCategoryClicked(category: Category) {
        SoldaTraActivity.Launcher.launch(this, category)
    }

    /**
     * Starts from the base tracking map and overwrites its sub-state, section, page type and
     * subsection path with fixed magazine-home values.
     */
    override fun buildTrackingData(trackingName: String): Map<String, String> {
        val result = super.buildTrackingData(trackingName).toMutableMap()
        result.put("app.sub_state", "parent")
        result.put("app.page.section", "magazine")
        result.put("app.page.pagetype", "magazine")
        PageTracker.putSubsections(result, "/magazine/home")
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
         * Lets Java callers write MagazineCategoriesActivity.launch(context) without naming the
         * companion.
         */
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, MagazineCategoriesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
