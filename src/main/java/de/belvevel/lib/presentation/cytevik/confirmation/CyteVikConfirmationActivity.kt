/*
 * Shows a confirmation screen that inflates a layout with a toolbar and a fragment container, and
 * places a CyteVikConfirmationFragment in that container. onCreate first looks for a fragment
 * already in the container, so after a recreation the one the fragment manager restored is reused
 * rather than a second being added. The companion's start launches the screen with a plain intent
 * carrying no extras.
 */
package de.belvevel.lib.presentation.cytevik.confirmation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import de.bitiba.R
import feedback.CyteVikConfirmationFragment
import app.ui.NavigationUtils

class CyteVikConfirmationActivity : BaseActivity() {
    private lateinit var toolbar: Toolbar

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        setTitle(R.string.menu_item_in_app_feedback)
        toolbar.setTitleTextAppearance(this, android.R.style.TextAppearance_Medium)
        // Tapping the navigation icon finishes the activity, which returns the user to whatever
        // screen was below it.
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_feedback)
        // The toolbar must be assigned before setUpToolbar runs, because reading a lateinit
        // property before assignment throws.
        toolbar = findViewById(R.id.toolbar)

        setUpToolbar()

        var fragment: CyteVikConfirmationFragment? = supportFragmentManager.findFragmentById(
            R.id.in_app_feedback_fragment_container
        ) as CyteVikConfirmationFragment?
        if (fragment == null) {
            fragment = CyteVikConfirmationFragment.newInstance()
            NavigationUtils.addFragment(
                supportFragmentManager,
                fragment,
                R.id.in_app_feedback_fragment_container
            )
        }
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, CyteVikConfirmationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
