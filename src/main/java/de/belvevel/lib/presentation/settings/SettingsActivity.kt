/*
 * Shows a settings screen with two clickable rows: one starts ConsentManagementActivity and the
 * other calls NotificationHelper.openSettings. The activity is the shared click listener for both
 * rows and tells them apart by view id. The consent notice and its detail text are shown or hidden
 * from the performance consent state. That visibility is set only in onCreate, so it holds until
 * the activity is created again.
 */
package de.belvevel.lib.presentation.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.device.ConsentManager
import app.core.NotificationHelper
import de.bitiba.R
import de.belvevel.lib.presentation.home.onetrust.ConsentManagementActivity
import app.injection3.BaseActivity
import app.resources2.ResourceIds

class SettingsActivity : BaseActivity(), View.OnClickListener {

    private lateinit var toolbar: Toolbar

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.menu_item_notifications_and_privacy_settings)
        toolbar.setTitleTextAppearance(this, android.R.style.TextAppearance_Medium)
        // The navigation icon finishes the activity directly.
        toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
    }

    private fun onNavigationClicked(view: View) {
        finish()
    }

    override fun onClick(view: View?) {
        when {
            // The clicked view's id is compared with the ids of the two rows looked up here, so a
            // null view or any other id matches neither branch and does nothing.
            view?.id == findViewById<TextView>(ResourceIds.privacySettingsItem).id -> ConsentManagementActivity.start(this)
            view?.id == findViewById<TextView>(ResourceIds.notificationSettingsItem).id -> NotificationHelper.openSettings(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(ResourceIds.privacySettingsItem).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.notificationSettingsItem).setOnClickListener(this)
        // The consent notice is only shown while the consent is not given
        if (ConsentManager.isPerformanceConsent(this)) {
            findViewById<TextView>(ResourceIds.consentNotice).visibility = View.GONE
            findViewById<TextView>(ResourceIds.consentNoticeDetail).visibility = View.GONE
        } else {
            findViewById<TextView>(ResourceIds.consentNotice).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.consentNoticeDetail).visibility = View.VISIBLE
        }
        // The lateinit toolbar has to be assigned before setupToolbar reads it, or the access
        // throws.
        toolbar = findViewById(R.id.toolbar)
        setupToolbar()
    }

    companion object Launcher {
        /**
         * The activity reads no extras.
         */
        @JvmStatic fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
