/*
 * Shows a cookie or SDK description page in a WebView. start passes the URL and an SDK flag, and
 * that flag chooses both the tracking name and the subsection path. Without extras, both fall back
 * to the cookie variants. onCreate sets up the toolbar and the WebView, and onStart loads the URL.
 */
package de.belvevel.lib.presentation.home.onetrust

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import app.core.PageTracker
import app.injection3.BaseActivity

import de.bitiba.R

class CookieDescriptionActivity : BaseActivity() {

    companion object {
        /**
         * Both extra keys written here must match the ones read in onStart, getTrackingName and
         * buildTrackingData.
         */
        fun start(context : Context, url : String,isSdkUrl : Boolean) {
            val intent = Intent(context, CookieDescriptionActivity::class.java)
            intent.putExtra("SDK_COOKIE_URL",url)
            intent.putExtra("IS_SDK_URL",isSdkUrl)
            context.startActivity(intent)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = this.resources.getString(R.string.consent_preferences_cookie_list_title)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getTrackingName(): String {
        val extras = intent.extras
        if (extras != null) {
            // getBoolean returns false when the key is missing, so an intent without IS_SDK_URL is
            // tracked as cookie details.
            return when(extras.getBoolean("IS_SDK_URL")){
                true-> "app.consent_SDK_Details"
                false->"app.consent_cookie_details"
            }
        }
        return "app.consent_cookie_details"
    }

    /**
     * Follows the same rule as getTrackingName: a true flag gives "/consent/SDK details (4)",
     * while a false flag or no extras gives the cookie path.
     */
    override fun buildTrackingData(trackingName: String): MutableMap<String, String> {
        return super.buildTrackingData(trackingName).toMutableMap().apply {
            put("app.page.section", "consent")
            put("app.page.pagetype", "consent")
            val extras = intent.extras
            val pageName = if (extras != null) {
                when (extras.getBoolean("IS_SDK_URL")) {
                    true -> "/consent/SDK details (4)"
                    false -> "/consent/cookie details (4)"
                }
            } else "/consent/cookie details (4)"
            PageTracker.putSubsections(this, pageName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_consent_cookies)
        setupToolbar()
        val webView = findViewById<WebView>(R.id.webview_cookieDesc)
        // JavaScript is switched on for the loaded page.
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient makes link navigation stay inside this WebView instead of
        // handing it to another app.
        webView.webViewClient = WebViewClient()
    }

    /**
     * Loading here rather than in onCreate means the URL is loaded again each time the screen
     * becomes visible.
     */
    override fun onStart() {
        super.onStart()
        val extras = intent.extras
        if (extras != null) {
            // Without a URL extra, nothing is loaded and the WebView stays blank.
            extras.getString("SDK_COOKIE_URL")?.let {
                val web: WebView = findViewById(R.id.webview_cookieDesc)
                    web.loadUrl(it)
            }
        }
    }

    /**
     * The up arrow closes this screen. Other items are passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
