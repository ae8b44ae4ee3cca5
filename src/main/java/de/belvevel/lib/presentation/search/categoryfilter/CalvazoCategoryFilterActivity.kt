/*
 * Hosts the category filter screen: a container activity with an up-enabled toolbar that places a
 * single CategoryFilterFragment into R.id.container. The categories to filter on are handed over
 * through a companion-object field rather than through the Intent. start fills that field just
 * before launching, and getCategories exposes it to later readers.
 */
package de.belvevel.lib.presentation.search.categoryfilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.injection3.BaseActivity
import calvazo.categoryfilter.CategoryFilterFragment
import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Categories
import app.ui.NavigationUtils

class CalvazoCategoryFilterActivity : BaseActivity() {

    private var fragment: CategoryFilterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        app.injection4.AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setupToolbar()

        // After recreation the fragment manager restores the existing fragment into the container,
        // so a new one is created and added only when none is found, avoiding a second copy.
        run {
            fragment =
                supportFragmentManager.findFragmentById(R.id.container) as CategoryFilterFragment?
            if (fragment == null) {
                fragment = CategoryFilterFragment.newInstance()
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

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(getResources().getString(R.string.tab_title_category))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onInitViews() {}
    override fun onInitData() {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        trackMenuClick(id)
        // The toolbar's up arrow closes the screen; the item is still passed to super afterwards,
        // and every item is tracked before this check.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Process-wide value shared by all instances, possibly null. It stays set after the
         * activity finishes until the next setCategories or start replaces it.
         */
        private var selectedCategories: Categories? = null

        fun getCategories(): Categories? {
            return selectedCategories
        }

        fun setCategories(categories: Categories?) {
            selectedCategories = categories
        }

        fun start(context: Activity, categories: Categories?) {
            val starter = Intent(context, CalvazoCategoryFilterActivity::class.java)
            setCategories(categories)
            context.startActivity(starter)
        }
    }
}
