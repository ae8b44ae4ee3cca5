/*
 * Search entry screen that swaps a home fragment and an auto-suggest fragment in one container,
 * depending on whether the search box is empty. It starts the result activity on a typed submit or
 * on an ACTION_SEARCH intent, and starts a barcode scan from the menu. The SearchView lives in the
 * activity layout but is only configured in onCreateOptionsMenu: prefilled from SearchFilters,
 * given a query listener, a clear button, styling, and an optional auto-expand. Back and up first
 * clear a non-empty query and only finish on the next press. barcodeUtil is used from the menu,
 * activity results and permission results.
 */
package de.belvevel.lib.presentation.search.searchhome

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import androidx.fragment.app.Fragment
import app.config.CalvazoAutoSuggestFragment
import app.injection3.BaseActivity
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity
import search.home.SearchHomeFragment
import app.resources2.ResourceIds
import app.ui.NavigationUtils
import app.search.sort.SortParamsMapper
import search.SearchFilters
import search.SearchTracker
import search.SearchTrackingHelper
import app.core.BarcodeScanHandler
import utils.PermissionUtils

/**
 * This activity is responsible for showing the search home and the search suggestions.
 */
class SearchHomeActivity : BaseActivity() {

    /**
     * lateinit: onOptionsItemSelected, onActivityResult and onRequestPermissionsResult all read
     * it, and reading it before it is assigned throws.
     */
    lateinit var barcodeUtil: BarcodeScanHandler

    private var homeFragment: SearchHomeFragment? = null
    /**
     * Never looked up in the fragment manager; a new instance replaces it in every onCreate.
     */
    private var autoSearchFragment: CalvazoAutoSuggestFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        app.injection4.AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_home_container)
        setupToolbar()

        // A home fragment restored by the fragment manager is reused; it is only added on a fresh start.
        homeFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? SearchHomeFragment
        if (homeFragment == null) {
            homeFragment = SearchHomeFragment.Factory.newInstance()
            // After recreation with no restored home fragment, the new instance is kept but not
            // added; it only reaches the screen later through showHomeFragment.
            homeFragment?.takeIf { savedInstanceState == null }?.also { fragment ->
                NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.fragment_container)
            }
        }

        autoSearchFragment = CalvazoAutoSuggestFragment.newInstance()
    }

    override fun onResumeContent() {
        // When the auto-suggest fragment has replaced the home fragment, isAdded is false and the
        // refresh is skipped.
        homeFragment
            ?.takeIf { it.isAdded }
            ?.let { it.refreshPresenter() }
    }

    override fun onPauseContent() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        val barcodeMenu = menu.findItem(R.id.action_barcode)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(ResourceIds.menu_search).visibility = View.VISIBLE
        findViewById<SearchView>(ResourceIds.menu_search).setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // submit=false only fills in the stored query; the listener is attached further down, so
        // this prefill reaches neither callback.
        findViewById<SearchView>(ResourceIds.menu_search)
            .setQuery(SearchFilters.getQuery(), false)

        val queryTextListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // this is called every time the text changes on the searchview
                // when the text is not empty the auto-suggest fragment is shown
                if (newText != null) {
                    // A new session id is created on every text change, including the change to
                    // empty.
                    SearchTrackingHelper.createSearchSessionId(this@SearchHomeActivity)
                    // Clearing the text, for example through the close button, swaps the home
                    // fragment back in.
                    if (newText.isEmpty()) {
                        this@SearchHomeActivity.showHomeFragment()
                    } else {
                        val activity = this@SearchHomeActivity
                        val autoSearchFragment: CalvazoAutoSuggestFragment? = activity.autoSearchFragment
                        // On the first non-empty text the auto-suggest fragment replaces the home
                        // fragment; the early return avoids calling refreshSuggestions a second
                        // time below.
                        if (autoSearchFragment != null && !autoSearchFragment.isAdded) {
                            activity.showFragment(autoSearchFragment)
                            autoSearchFragment.refreshSuggestions(newText)
                            return false
                        }
                        if (autoSearchFragment != null && autoSearchFragment.isAdded) {
                            autoSearchFragment.refreshSuggestions(newText)
                        }
                    }
                }
                // Returning false leaves the SearchView's own text handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    val activity = this@SearchHomeActivity
                    // Focus is dropped from the field before the result screen starts.
                    findViewById<SearchView>(ResourceIds.menu_search).clearFocus()
                    SearchTracker.setSearchType(SearchTracker.SearchType.TYPED.label)
                    CalvazoResultActivity.startWithQuery(activity, query, SortParamsMapper.SortOption.SCORE.value)
                }
                // Returning true marks the submit as handled, so the SearchView does not also send
                // its own search intent.
                return true
            }
        }
        findViewById<SearchView>(ResourceIds.menu_search).setOnQueryTextListener(queryTextListener)
        // Turns off the keyboard's own text suggestions, leaving the auto-suggest fragment as the
        // only suggestions.
        findViewById<SearchView>(ResourceIds.menu_search).inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS


        setupClearButton()
        styleSearchView()

        // Auto-expand happens only when the box is empty and ONLY_OPEN_EXTRA is absent;
        // launchOptionally(ctx, true) opens without expanding.
        if (findViewById<SearchView>(ResourceIds.menu_search).query.isEmpty() && !intent.getBooleanExtra(ONLY_OPEN_EXTRA, false)) {
            expandSearchView()
        }

        // The barcode action appears only while the stored query is empty.
        barcodeMenu.isVisible = SearchFilters.getQuery().isEmpty()

        return true
    }

    private fun showHomeFragment() {
        homeFragment?.let {
            showFragment(it)
        }
    }

    private fun clearQuery() {
        findViewById<SearchView>(ResourceIds.menu_search).setQuery("", false)
    }

    private fun setupClearButton() {
        // A fully qualified "package:type/entry" name with null type and package resolves the
        // framework's own view id.
        val searchCloseButtonId = resources
                .getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = findViewById<SearchView>(ResourceIds.menu_search)
                .findViewById<View>(searchCloseButtonId) as ImageView
        closeButton.setOnClickListener {
            MobileCore.trackAction("app.search_result.click: clear_search", null)
            // Collapses the view. The following clearQuery sets empty text, which triggers
            // onQueryTextChange and swaps the home fragment back in.
            findViewById<SearchView>(ResourceIds.menu_search).isIconified = true
            clearQuery()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        trackMenuClick(itemId)
        // Every item other than up goes to super; the barcode item starts a scan first.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.action_barcode) {
                barcodeUtil.onScanRequested(this)
            }
            return super.onOptionsItemSelected(item)
        }
        val query: CharSequence = findViewById<SearchView>(ResourceIds.menu_search).query
        // With text such as "dog", up only clears it; a second press on the now empty box
        // finishes.
        if (query.isNotEmpty()) {
            clearQuery()
        } else {
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        val query: CharSequence = findViewById<SearchView>(ResourceIds.menu_search).query
        // Back follows the same two-step rule as up.
        if (query.isNotEmpty()) {
            clearQuery()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The result is passed to the scan handler after super, so both see every result.
        barcodeUtil.handleScanResult(this, requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionUtils.areAllGranted(grantResults)) {
            // Only request code 0 retries the scan after a grant; other granted codes do nothing
            // here.
            if (requestCode == 0) {
                barcodeUtil.onScanRequested(this)
            }
        } else {
            PermissionUtils.handleDeniedPermissions(this, permissions, grantResults)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, such as the ONLY_OPEN_EXTRA check, see the new
        // intent.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Runs for intents delivered to an existing instance through onNewIntent.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            if (Intent.ACTION_SEARCH == intent.action) {
                val query = intent.getStringExtra(SearchManager.QUERY)
                if (query != null) {
                    // Searches that arrive as ACTION_SEARCH intents are tracked as voice searches,
                    // unlike typed submits.
                    SearchTracker.setSearchType(SearchTracker.SearchType.VOICE.label)
                    CalvazoResultActivity.startWithQuery(this, query, SortParamsMapper.SortOption.SCORE.value)
                    MobileCore.trackAction("app.search: performed", SearchTracker.getSearchParams())
                }
            } else if (isGoogleSearchAction(intent)) {
                // nothing to do
            }
        }
    }

    private fun isGoogleSearchAction(intent: Intent?): Boolean {
        // Matches the action string exactly; a null intent is never a match.
        return intent != null && "com.google.android.gms.actions.SEARCH_ACTION" == intent.action
    }

    private fun styleSearchView() {
        // MAX_VALUE lets the view stretch across the whole toolbar.
        findViewById<SearchView>(ResourceIds.menu_search).maxWidth = Integer.MAX_VALUE
        findViewById<SearchView>(ResourceIds.menu_search).isIconifiedByDefault = false

        val plateId = resources.getIdentifier("android:id/search_plate", null, null)
        findViewById<SearchView>(ResourceIds.menu_search).findViewById<ViewGroup>(plateId).setBackgroundColor(Color.TRANSPARENT)

        val submitAreaId = resources.getIdentifier("android:id/submit_area", null, null)
        findViewById<SearchView>(ResourceIds.menu_search).findViewById<ViewGroup>(submitAreaId).setBackgroundColor(Color.TRANSPARENT)

        val searchMagIconId = resources.getIdentifier("android:id/search_mag_icon", null, null)
        // Zero-size layout params hide the magnifier icon while keeping it in the hierarchy.
        val iconLayoutParams = LinearLayout.LayoutParams(0, 0)
        findViewById<SearchView>(ResourceIds.menu_search).findViewById<ImageView>(searchMagIconId).layoutParams = iconLayoutParams
        // OR keeps the existing IME flags and adds NO_EXTRACT_UI, so a landscape keyboard does not
        // cover the screen with its own edit field.
        findViewById<SearchView>(ResourceIds.menu_search).imeOptions = findViewById<SearchView>(ResourceIds.menu_search).imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar_search_home))
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
    }

    private fun showFragment(fragment: Fragment) {
        // Skipped while finishing, so no transaction is committed on a closing activity.
        if (!isFinishing) {
            supportFragmentManager
                .beginTransaction()
                .apply {
                    replace(R.id.fragment_container, fragment)
                }.commit()
            // Runs the commit at once, so the isAdded checks in onQueryTextChange see the swap by
            // the next keystroke.
            supportFragmentManager.executePendingTransactions()
        }
    }

    protected fun expandSearchView() {
        findViewById<SearchView>(ResourceIds.menu_search).isIconified = false
    }

    companion object HomeLauncher {
        private const val ONLY_OPEN_EXTRA = "ONLY_OPEN_EXTRA"

        @JvmStatic
        fun launch(context: Activity) {
            launchOptionally(context)
        }

        fun launchOptionally(context: Activity, onlyOpen: Boolean = false) {
            val intent = Intent(context, SearchHomeActivity::class.java)
            // CLEAR_TOP removes activities above an existing instance of this screen in the task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (onlyOpen) {
                // Added only when true; a missing extra reads as false through getBooleanExtra's
                // default.
                intent.putExtra(ONLY_OPEN_EXTRA, true)
            }
            context.startActivity(intent)
        }
    }
}
