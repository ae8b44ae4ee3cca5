/*
 * Shows the consent dialog with three choices. Accept all and only necessary store the choice
 * through ConsentManager, then send an Adobe Mobile Core action whose info sets performance,
 * functional and targeting all to yes or all to no. After that they close this screen and launch
 * SplashActivity. Adjust settings opens ConsentPreferenceActivity and leaves this dialog open
 * beneath it. Back presses are ignored, so Back never dismisses the dialog.
 */
package de.belvevel.lib.presentation.home.onetrust

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.adobe.marketing.mobile.MobileCore

import app.core.PageTracker
import app.device.ConsentManager
import app.injection3.BaseActivity
import app.injection4.AndroidInjection as Injector

import de.bitiba.R
import de.belvevel.lib.ui.SplashActivity

import java.util.HashMap

class ConsentManagementActivity : BaseActivity(), View.OnClickListener {

    override fun getTrackingName(): String {
        return "app.consent_dialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, as the AndroidInjection convention expects, so
        // injected members are ready before the rest of onCreate runs.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent_view)
        findViewById<Button>(R.id.accept_all).setOnClickListener(this)
        findViewById<Button>(R.id.consent_adjust_cookie_settings).setOnClickListener(this)
        findViewById<TextView>(R.id.only_necessary).setOnClickListener(this)
    }

    /**
     * The result becomes the context data of the accept all and only necessary actions.
     */
    private fun buildTrackingInfo(toAccept: Boolean): Map<String, String> {
        return HashMap<String, String>().apply {
            put("app.click.type", "consent")
            put("app.click.info", getTrackingText(toAccept))
        }
    }

    /**
     * All three categories get the same value, so true gives "performance: yes|functional:
     * yes|targeting: yes".
     */
    private fun getTrackingText(toAccept: Boolean): String {
        return "performance: ${yesNo(toAccept)}|functional: ${yesNo(toAccept)}|targeting: ${yesNo(toAccept)}"
    }

    fun yesNo( flag : Boolean):String{
        return if(flag){
            "yes"
        }else{
            "no"
        }
    }

    override fun onBackPressed() {
       //Disable Back Button
    }

    /**
     * finish only marks this activity to close, so it can still serve as the Context for
     * SplashActivity.launch on the next line.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.accept_all ->{
                ConsentManager.acceptAllConsent(this)
                MobileCore.trackAction("app.consent_dialog.click: accept_all", buildTrackingInfo(true))
                finish()
                SplashActivity.launch(this)
            }
            R.id.consent_adjust_cookie_settings-> {
                // No context data is sent, because no choice has been made yet at this step.
                MobileCore.trackAction("app.consent_dialog.click: adjust_cookie_settings", null)
                ConsentPreferenceActivity.start(this)
            }
            R.id.only_necessary->{
                ConsentManager.rejectAllConsent(this)
                MobileCore.trackAction("app.consent_dialog.click: only_necessary", buildTrackingInfo(false))
                finish()
                SplashActivity.launch(this)
            }

        }
    }

    /**
     * Extends the base tracking map with the consent section, page type and the dialog's home
     * subsection path.
     */
    override fun buildTrackingData(trackingName: String): MutableMap<String, String> {
        return super.buildTrackingData(trackingName).toMutableMap().apply {
            put("app.page.section", "consent")
            put("app.page.pagetype", "consent")
            PageTracker.putSubsections(this, "/consent/home (1)")
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ConsentManagementActivity::class.java)
            context.startActivity(intent)
        }
    }

}
