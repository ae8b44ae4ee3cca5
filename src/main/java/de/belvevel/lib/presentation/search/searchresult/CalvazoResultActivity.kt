/*
 * Shows the search result screen and provides static entry points that start it. Each entry point
 * except start first writes the query, sort and optional pet type into the global SearchFilters
 * and clears the cached CalvazoResponse. Only then is the activity launched, because the toolbar
 * title and the results fragment read that shared state rather than intent extras. onCreate
 * injects dependencies, inflates a container layout and attaches a SearchResultFragment unless one
 * was restored. onResume tracks a page view every time the screen becomes visible.
 */
package de.belvevel.lib.presentation.search.searchresult

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.media.UrlUtil
import app.search.sort.SortParamsMapper
import app.core.PageTracker
import app.ui.NavigationUtils
import app.injection3.BaseActivity
import com.adobe.marketing.mobile.MobileCore
import app.injection4.AndroidInjection
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.CalvazoSuggestionResponse
import de.belvevel.lib.presentation.search.searchhome.SearchHomeActivity
import search.SearchFilters
import search.SearchResultFragment
import search.SearchTracker

class CalvazoResultActivity : BaseActivity() {

    /**
     * Reused from the fragment manager when the activity is recreated, and created only when no
     * fragment is found.
     */
    private var resultFragment: SearchResultFragment? = null

    override fun onInitData() = Unit

    override fun onInitViews() = Unit

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The title comes from the global SearchFilters.query, so filters must be applied before
        // this activity starts.
        supportActionBar?.let { actionBar ->
            actionBar.setTitle(SearchFilters.query)
        }
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun trackPageView() {
        // toMutableMap copies the default context data, so the keys added below do not change the
        // map held by PageTracker.
        val dataMap = PageTracker.getDefaultContextData().toMutableMap()
        dataMap["app.page.section"] = "search"
        dataMap["app.page.pagetype"] = "search"
        dataMap["app.page.isShop"] = "yes"
        PageTracker.putSubsections(dataMap, "/native_search/results")
        PageTracker.trackState("app.native_search_result", dataMap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result to every fragment in the manager, so the results fragment receives it
        // too.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the search home screen is launched.
        SearchHomeActivity.launch(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        // Injection runs before super.onCreate, so injected members are set before any base-class
        // setup.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setupToolbar()
        // Creating a fragment only when none exists keeps a restored fragment from being stacked
        // under a new one.
        resultFragment = supportFragmentManager.findFragmentById(R.id.container) as SearchResultFragment?
        if (resultFragment == null) {
            resultFragment = SearchResultFragment.create()
            resultFragment?.let {
                NavigationUtils.addFragment(supportFragmentManager, it, R.id.container)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        trackMenuClick(id)
        if (id == android.R.id.home) {
            // The up arrow finishes directly and does not go through onBackPressed, so search home
            // is not launched here.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, so one visit can log several
        // page views.
        trackPageView()
    }

    companion object {
        /**
         * Companion fields are process-wide and shared by all instances of this activity.
         */
        private var suggestionResponse: CalvazoSuggestionResponse? = null

        private var calvazoResponse: CalvazoResponse? = null

        fun getCalvazoResponse(): CalvazoResponse? {
            return calvazoResponse
        }

        fun getSuggestionResponse(): CalvazoSuggestionResponse? {
            return suggestionResponse
        }

        fun setCalvazoResponse(calvazoResponse: CalvazoResponse?) {
            this.calvazoResponse = calvazoResponse
        }

        fun setSuggestionResponse(suggestionResponse: CalvazoSuggestionResponse?) {
            this.suggestionResponse = suggestionResponse
        }

        /**
         * Unlike the other entry points, this one leaves SearchFilters and the cached response
         * unchanged.
         */
        fun start(context: Activity) {
            val intent = Intent(context, CalvazoResultActivity::class.java)
            intent.setFlags(0x00020000)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openFromUrl(context: Activity, url: String) {
            val query = UrlUtil.getSearchQuery(url)
            // A URL with no search query, or an empty one, falls back to the search home screen.
            if (query == null || query.isEmpty()) {
                SearchHomeActivity.launch(context)
            } else {
                // SCORE is the default and is replaced only when the URL carries a sort value.
                var sortBy = SortParamsMapper.SortOption.SCORE.value
                val sortInUrl = UrlUtil.getSortQuery(url)
                if (sortInUrl != null) {
                    sortBy = sortInUrl
                }

                // The search type is set first, so the search parameters tracked after the launch
                // report a deep link.
                SearchTracker.setSearchType(SearchTracker.SearchType.DEEP_LINK.label)
                CalvazoResultActivity.startWithQuery(context, query, sortBy)
                MobileCore.trackAction("app.search: performed", SearchTracker.getSearchParams())
            }
        }

        @JvmStatic
        fun startWithQuery(
            context: Activity,
            query: String,
            sort: String
        ) {
            val intent = Intent(context, CalvazoResultActivity::class.java)
            SearchFilters.applyFilters(query, sort = sort)
            // Clearing the cached response keeps results from an earlier search from being shown
            // for the new query.
            setCalvazoResponse(null)
            context.startActivity(intent)
        }

        fun startWithPetType(
            context: Activity,
            query: String,
            sort: String,
            petType: String
        ) {
            val intent = Intent(context, CalvazoResultActivity::class.java)
            // Same as startWithQuery, but the pet type filter is also set.
            SearchFilters.applyFilters(query, sort = sort, petType = petType)
            setCalvazoResponse(null)
            context.startActivity(intent)
        }
    }
}
