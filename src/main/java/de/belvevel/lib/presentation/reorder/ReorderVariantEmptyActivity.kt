/*
 * Shows the reorder empty state. The launch extras, with one of the two flags set by start, are
 * passed to a ReorderEmptyFragment that is added to the container once, and the toolbar gets a
 * title and an up arrow that finishes the screen.
 */
package de.belvevel.lib.presentation.reorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.injection3.BaseActivity
import app.ui.NavigationUtils
import de.bitiba.R
import app.cart.variants.ReorderEmptyFragment

class ReorderVariantEmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        val bundle = intent.extras

        // Without extras no fragment is added; an intent built by start always carries one flag.
        bundle?.let {
            showFragment(bundle)
        }

        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val selectedOptionId = item.itemId
        trackMenuClick(selectedOptionId)
        if (selectedOptionId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun handleBack() = goBack()

    override fun handleUp() = performUpNavigation()

    fun showFragment(extras: Bundle) {
        // Do not recreate fragments, reuse an existing one
        if ((supportFragmentManager.findFragmentById(R.id.container) as ReorderEmptyFragment?) == null) {
            // The fragment gets the whole extras bundle, so it sees whichever of
            // REORDER_SERVICE_FAILURE or REORDER_DATA_NOT_AVAILABLE was set.
            val fragment = ReorderEmptyFragment.newInstance(extras)
            NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.container)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            title = resources.getString(R.string.reorder_title)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    companion object {
        fun start(context: Activity, failure: Boolean) {
            val intent = Intent(context, ReorderVariantEmptyActivity::class.java)
            // Exactly one flag is set: failure true puts REORDER_SERVICE_FAILURE, false puts
            // REORDER_DATA_NOT_AVAILABLE, each with the value true.
            if (failure) {
                intent.putExtra("REORDER_SERVICE_FAILURE", true)
            } else {
                intent.putExtra("REORDER_DATA_NOT_AVAILABLE", true)
            }

            context.startActivity(intent)
        }
    }
}
