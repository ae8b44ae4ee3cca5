/*
 * Hosts the refer-a-friend fragment and requires a login. On create, if the session is logged out
 * and no login was launched earlier, it starts SSO login for result with request code 1359. The
 * loginStarted flag survives recreation through the saved state, so the login is launched only
 * once. A non-OK login result closes the screen, while a login success fetches the customer
 * profile. sessionController is lateinit and is read in onCreate, so it must be assigned before
 * the login check runs.
 */
package de.belvevel.lib.presentation.home.referfriend

import app.analytics.CustomerProfileTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import de.bitiba.R
import app.referfriend.ReferFriendFragment
import auth.session.SessionManager
import app.core.PageTracker
import app.ui.NavigationUtils
import app.ui.ReferFriendCard

class ReferFriendActivity : BaseActivity(), de.belvevel.lib.presentation.login.SSOLoginActivity.SSOLoginListener {

    lateinit var sessionController: SessionManager
    /**
     * Keeps a recreated activity from opening a second login screen while the first is still
     * pending.
     */
    private var loginStarted = false

    private val loginStartedKey = "started_login"

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ReferFriendActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setupToolbar()
        if ((supportFragmentManager.findFragmentById(R.id.fragment_container) as ReferFriendFragment?) == null) {
            val fragment = ReferFriendFragment.newInstance(intent.extras)
            NavigationUtils.showFragment(supportFragmentManager, fragment, R.id.fragment_container)
        }

        // The flag is restored before the login check below, which depends on it.
        if (savedInstanceState != null) {
            loginStarted = savedInstanceState.getBoolean(loginStartedKey)
        }

        if (!sessionController.isLoggedIn && !loginStarted) {
            // 1359 is the request code matched in onActivityResult, and this activity is passed as
            // the SSOLoginListener.
            de.belvevel.lib.presentation.login.SSOLoginActivity.startForResult(this, false, "refer_a_friend", 1359, this)
            loginStarted = true
        }
    }

    override fun buildTrackingData(trackingName: String): Map<String, String> {
        val pageData = super.buildTrackingData(trackingName).toMutableMap()
        pageData["app.page.section"] = "refer a friend"
        pageData["app.page.pagetype"] = "refer a friend"

        PageTracker.putSubsections(pageData, "/referafriend/home")
        return pageData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login request is handled: any result other than RESULT_OK, such as the user
        // backing out, finishes the activity.
        if (requestCode == 1359 && resultCode != Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (sessionController.isLoggedIn) {
            // Runs on every resume while logged in, including the return from a successful login.
            ReferFriendCard(this, sessionController).hideCardForever()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(loginStartedKey, loginStarted)
    }

    /**
     * Returns null while logged out, so the refer-a-friend name is reported only for a logged-in
     * session.
     */
    override fun getTrackingName(): String? {
        return if (sessionController.isLoggedIn)
            "app.refer_a_friend"
        else
            null
    }

    override fun onLoginSuccess() {
        // Guards the callback against arriving before sessionController is assigned, which would
        // otherwise throw UninitializedPropertyAccessException.
        if (this::sessionController.isInitialized) {
            CustomerProfileTracker().fetchProfile(
                    contextConfigController.contextConfig.services,
                    sessionController,
                    this@ReferFriendActivity)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle(R.string.title_refer_a_friend)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
