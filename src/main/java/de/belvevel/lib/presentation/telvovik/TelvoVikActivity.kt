/*
 * Hosts a TelvoVikFragment and opens the option a user picks in a web activity. onCreate reuses a
 * restored fragment or adds a new one, then registers itself as the fragment's listener and sets
 * up the toolbar. A selection with a path is turned into an absolute URL and launched in
 * BaseWebActivity, and one without a path is ignored. Tracking extends the base activity's data
 * with the "vet search" section and page type and a fixed subsection path.
 */
package de.belvevel.lib.presentation.telvovik

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.injection3.BaseActivity
import app.core.PageTracker
import de.bitiba.R
import de.belvevel.lib.model.TitleAndPath
import de.belvevel.lib.presentation.base.BaseWebActivity
import app.media.UrlUtil
import app.ui.NavigationUtils
import app.telvovik.TelvoVikFragment
import app.telvovik.TelvoVikFragment.OptionSelectionListener

class TelvoVikActivity : BaseActivity(), OptionSelectionListener {

    private lateinit var toolbar: Toolbar

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The `!!` relies on setSupportActionBar just above having installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.telvovik_title)
        toolbar.setTitleTextAppearance(this, android.R.style.TextAppearance_Medium)
        toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
    }

    private fun onNavigationClicked(view: View) {
        finish()
    }

    override fun buildTrackingData(trackingName: String): MutableMap<String, String> {
        // Unlike the category screens, this starts from the base class's tracking data instead of
        // the orientation context.
        val orientationData = super.buildTrackingData(trackingName).toMutableMap()
        orientationData["app.page.section"] = "vet search"
        orientationData["app.page.pagetype"] = "vet search"
        PageTracker.putSubsections(orientationData, "/telvovik/home")
        return orientationData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        var fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as TelvoVikFragment?
        if (fragment == null) {
            fragment = TelvoVikFragment.newInstance()
            // The new fragment is added to the container only when none was restored.
            fragment.let { NavigationUtils.addFragment(supportFragmentManager, it, R.id.fragment_container) }
        }
        // The listener is set in both cases, so a restored fragment also reports to this instance.
        fragment.setListener(this)
        toolbar = findViewById(R.id.toolbar)
        setupToolbar()
    }

    override fun handleBack() {
        goBack()
    }

    override fun onOptionSelected(titleAndPath: TitleAndPath) {
        val path = titleAndPath.path
        // Options without a path open nothing.
        if (path != null) {
            BaseWebActivity.launch(this, UrlUtil.toAbsoluteUrl(path))
        }
    }

    override fun onShowContent() {
        // Content is shown without any check on the fragment's state.
        showContent()
    }

    override fun getTrackingName() : String {
        return "app.telvovik"
    }

    companion object Launcher {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TelvoVikActivity::class.java))
        }
    }
}
