/*
 * Hosts one LevelThreeFragment for the category path given in the launch intent, with a toolbar
 * spinner that runs until the fragment reports a title. start() packs the path and two flags into
 * the intent, and onCreate reads them back. onCreate then reuses a fragment that is already in the
 * container or creates a new one, registers itself as that fragment's listener and sets up the
 * toolbar. Each onTitleChanged callback stores the title and path that back-click tracking uses
 * later. The isHome flag selects the tracking name, the tab value and the back action name.
 */
package de.belvevel.lib.presentation.dalsarex.levelthree

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import com.adobe.marketing.mobile.MobileCore
import app.core.AnalyticsTracker
import app.core.PageTracker
import de.bitiba.R
import levelthree.LevelThreeFragment
import levelthree.LevelThreeFragment.LevelThreeListener
import app.ui.NavigationUtils

class LevelThreeActivity : BaseActivity(), LevelThreeListener {

    private lateinit var toolbar: Toolbar
    /**
     * Read from the "isHome" extra, which defaults to false when absent.
     */
    private var fromHome: Boolean = false
    private var showMoreClicked: Boolean = false
    /**
     * Null until the fragment first reports a title, and stays null when it reports a null path.
     */
    private var categoryPath: String? = null
    private var progressBar: ProgressBar? = null
    /**
     * Stays null when no fragment was restored and the intent has no "category_path" extra, so
     * every use of it goes through a safe call.
     */
    private var listFragment: LevelThreeFragment? = null
    /**
     * Empty until onTitleChanged runs.
     */
    private var title = ""

    override fun onTitleChanged(title: String, path: String?) {
        applyTitle(title, path)
    }

    private fun applyTitle(title: String, path: String?) {
        setTitle(title)
        categoryPath = path
        this.title = title
        // The spinner made visible in setupToolbar is hidden again once a title arrives.
        progressBar?.visibility = View.GONE
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.toolbarProgressBar)
        progressBar?.let {
            it.isIndeterminate = true
            it.visibility = View.VISIBLE
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun buildTrackingData(trackingName: String): Map<String, String> {
        // The orientation data is copied into a mutable map so the page keys below can be added to
        // it.
        val orientationData = PageTracker.getOrientationContextData(this).toMutableMap()
        if (fromHome) {
            orientationData["app.tab"] = "categories"
        }
        orientationData["app.page.section"] = "shop"
        orientationData["app.page.pagetype"] = "category"
        orientationData["app.page.categorylevel"] = "category level 2"
        orientationData["app.page.isShop"] = "yes"
        // Subsections come from the launch extra, not from the path the fragment later reports,
        // and are null when the extra is missing.
        PageTracker.putSubsections(orientationData, intent.getStringExtra("category_path"))
        return orientationData
    }

    override fun getTrackingName() : String {
        return if (fromHome) "app.home" else "app.shopping_categories"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        fromHome = intent.getBooleanExtra("isHome", false)
        showMoreClicked = intent.getBooleanExtra("isShowMoreClicked", false)
        // After the activity is recreated, the fragment manager already holds the fragment, so
        // this lookup keeps a second copy from being added.
        listFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as LevelThreeFragment?
        if (listFragment == null) {
            val path = intent.getStringExtra("category_path")
            listFragment = when (path) {
                null -> null
                else -> LevelThreeFragment.create(path, fromHome, showMoreClicked)
            }
            listFragment?.let { NavigationUtils.addFragment(supportFragmentManager, it, R.id.fragment_container) }
        }
        // The listener is set on each create, so a restored fragment reports to the current
        // activity instance.
        listFragment?.setListener(this)
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Every menu item is tracked, not only the up button.
        trackMenuClick(id)
        if (id == android.R.id.home) {
            trackBackClick(title, categoryPath, fromHome)
            finish()
        }
        // The call still reaches super after finish() for the up button.
        return super.onOptionsItemSelected(item)
    }

    private fun trackBackClick(title: String, path: String?, isHome : Boolean) {
        // The lower-cased path identifies the category; the title stands in without a path
        val categoryKey = when (path) {
            null -> title
            else -> path.lowercase()
        }
        val data = HashMap<String, String>()
        data["app.category"] = categoryKey
        // The page name matches getTrackingName for the same flag.
        data["app.pagename"] = if (isHome) "app.home" else "app.shopping_categories"
        MobileCore.trackAction(if (isHome) "app.categories.click: back" else "app.shopping_categories.click: back", data)
    }

    override fun onResume() {
        super.onResume()
        // Logged on each resume, including when the user returns from a later screen.
        AnalyticsTracker.logEvent("category_level_three", Bundle.EMPTY)
    }

    override fun handleBack() {
        navigateBack()
    }

    public override fun onShowContent() {
        // The comparison with true leaves content hidden when listFragment is null.
        if (listFragment?.isLevelThreeViewReady() == true) {
            showContent()
            // The spinner stops animating only after content is shown; applyTitle has already
            // hidden it.
            progressBar?.isIndeterminate = false
        }
    }

    fun navigateBack() {
        goBack()
    }

    companion object Launcher {

        @JvmStatic
        fun start(context: Context, path: String, isHome: Boolean, showMoreClicked: Boolean) {
            val intent = Intent(context, LevelThreeActivity::class.java)
            intent.putExtra("category_path", path)
            intent.putExtra("isHome", isHome)
            intent.putExtra("isShowMoreClicked", showMoreClicked)
            context.startActivity(intent)
        }
    }
}
