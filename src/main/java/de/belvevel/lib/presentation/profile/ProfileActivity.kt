/*
 * Opens the account page of the configured website in the shared web screen, writing its absolute
 * URL into the launch intent before the base activity's onCreate runs.
 */
package de.belvevel.lib.presentation.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.media.UrlUtil
import de.belvevel.lib.presentation.base.BaseWebActivity

class ProfileActivity : BaseWebActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        app.injection4.AndroidInjection.inject(this)

        // This line reads contextConfigController, so it follows the inject call, and it runs
        // before super.onCreate so the extra is already on the intent.
        intent.putExtra("WEB_URL", UrlUtil.toAbsoluteUrl(contextConfigController.contextConfig.website.paths.account))

        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileActivity::class.java))
        }
    }
}
