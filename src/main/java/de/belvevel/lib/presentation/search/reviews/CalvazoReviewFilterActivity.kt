/*
 * Hosts a review filter fragment in a generic container layout, with the filter data handed over
 * through a static companion slot instead of intent extras. launch fills that slot and then starts
 * the activity. onCreate reads the slot and continues only when it is non-null: it sets the
 * toolbar title and then reuses a restored fragment or adds a new one. When the slot is null, no
 * toolbar title is set and no fragment is added.
 */
package de.belvevel.lib.presentation.search.reviews

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.injection3.BaseActivity
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import app.ui.NavigationUtils
import calvazo.filter.FilterFragment as ReviewFilterFragment

/**
 * This activity is responsible for showing the dynamic filters.
 */
class CalvazoReviewFilterActivity : BaseActivity() {

    /**
     * Holds the restored or newly created fragment; stays null when no filters were pending.
     */
    private var resultsFragment: ReviewFilterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        app.injection4.AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // Copied into a local so the null check smart-casts, which the mutable companion var would
        // not allow.
        val filtersLauncher = pendingFilters

        if (filtersLauncher != null) {
            filtersLauncher.title?.let { setupToolbar(it) }

            // After recreation the fragment manager restores the fragment on its own, so looking
            // it up first avoids adding a second copy to the container.
            resultsFragment = supportFragmentManager.findFragmentById(R.id.container) as ReviewFilterFragment?
            if (resultsFragment == null) {
                resultsFragment = ReviewFilterFragment.newInstance()
                resultsFragment?.also { fragment ->
                    NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.container)
                }
            }
        }
    }

    override fun onResumeContent() {
        // no-op
    }

    override fun onPauseContent() {
        // no-op
    }

    /**
     * Up closes the activity, yet the item still reaches super, so the base class sees every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        trackMenuClick(itemId)
        if (itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = title

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    companion object ReviewFilterLauncher {

        /**
         * Static slot shared by launch and onCreate; nothing here clears it, so a later onCreate
         * sees the last value set.
         */
        private var pendingFilters: AllFilters? = null

        fun getFilters() = pendingFilters

        fun setFilters(filters: AllFilters?) {
            pendingFilters = filters
        }

        fun launch(context: Activity, filter: AllFilters) {
            val intent = Intent(context, CalvazoReviewFilterActivity::class.java)
            // Filled before startActivity so the value is in place when the new activity's
            // onCreate reads it.
            setFilters(filter)
            context.startActivity(intent)
        }
    }
}
