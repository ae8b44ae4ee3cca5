/*
 * Hosts the dynamic filter screen: a container activity that puts a DynamicFilterFragment into
 * R.id.container and takes its title from the filters' title. The filters come through a companion
 * field that start sets right before launching, and getFilters exposes that same object.
 */
package de.belvevel.lib.presentation.search.dynamicfilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.injection3.BaseActivity
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.AllFilters
import app.filter.DynamicFilterFragment
import app.ui.NavigationUtils

class CalvazoDynamicFilterActivity : BaseActivity() {

    private var fragment: DynamicFilterFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        app.injection4.AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // Setup depends on the shared filters. If they are null, the screen stays empty with no
        // toolbar or fragment; if only the title is null, the fragment is still added but the
        // toolbar is never set up.
        selectedFilters?.let { filters ->
            filters.title?.let {
                setupToolbar(it)
            }

            // A fragment restored after recreation is reused instead of adding another one.
            fragment =
                supportFragmentManager.findFragmentById(R.id.container) as DynamicFilterFragment?
            if (fragment == null) {
                fragment = DynamicFilterFragment.newInstance()
                fragment?.let {
                    NavigationUtils.addFragment(
                        supportFragmentManager,
                        it,
                        R.id.container
                    )
                }
            }
        }
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onInitViews() {}
    override fun onInitData() {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        trackMenuClick(id)
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Shared across instances and left in place after the activity finishes, until the next
         * setFilters or start replaces it.
         */
        private var selectedFilters: AllFilters? = null

        fun getFilters(): AllFilters? {
            return selectedFilters
        }

        fun setFilters(filters: AllFilters?) {
            selectedFilters = filters
        }

        fun start(context: Activity, filter: AllFilters) {
            val starter = Intent(context, CalvazoDynamicFilterActivity::class.java)
            setFilters(filter)
            context.startActivity(starter)
        }
    }
}
