/*
 * Hosts the search filter fragment in a container layout, under a toolbar with a fixed "refine"
 * title and an up arrow. launch passes no data. onCreate always sets up the toolbar, then reuses a
 * fragment restored by the fragment manager or adds a new one to the container.
 */
package de.belvevel.lib.presentation.search.searchfilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.injection3.BaseActivity
import de.bitiba.R
import app.filters.ui.FilterFragment
import app.ui.NavigationUtils

class CalvazoFilterActivity : BaseActivity() {

    private var resultsFragment: FilterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        app.injection4.AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setupToolbar()

        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // first to avoid adding a duplicate.
        resultsFragment = supportFragmentManager.findFragmentById(R.id.container) as FilterFragment?
        if (resultsFragment == null) {
            resultsFragment = FilterFragment.newInstance();
            resultsFragment?.also { fragment ->
                NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.container)
            }
        }
    }

    override fun onResumeContent() {

    }

    override fun onPauseContent() {

    }

    /**
     * Up finishes the activity; the item is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        trackMenuClick(itemId)
        if (itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object FilterLauncher {
        fun launch(context: Activity) {
            val intent = Intent(context, CalvazoFilterActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The title comes from a string resource rather than from the caller.
        supportActionBar?.title = resources.getString(R.string.search_results_refine_text)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

}
