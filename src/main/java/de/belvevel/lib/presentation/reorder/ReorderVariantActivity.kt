/*
 * Hosts the reorder screen. On creation it adds a ReorderVariantFragment to the container once and
 * sets up the toolbar with an up arrow. The options menu shows home and cart actions, and the
 * cart's action view carries a badge that is refreshed from CartManager when the menu is built and
 * on every resume. Results from started activities are handed on to each attached fragment.
 * showEmptyScreen switches to ReorderVariantEmptyActivity and closes this one.
 */
package de.belvevel.lib.presentation.reorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.injection3.BaseActivity
import app.cart.CartManager
import app.core.PageTracker
import app.ui.NavigationUtils
import auth.session.SessionManager
import de.bitiba.R
import de.belvevel.lib.presentation.cartoverview.CartOverviewActivity
import javax.inject.Inject
import app.cart.variants.ReorderVariantFragment

class ReorderVariantActivity : BaseActivity() {

    @Inject
    lateinit var sessionController: SessionManager

    /**
     * Set only once onCreateOptionsMenu has run; until then updateCartBadge does nothing.
     */
    private var cartBadge: TextView? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        val fragmentManager = supportFragmentManager

        // Every attached fragment gets every result, whatever the request code, so each fragment
        // has to filter by request code itself.
        for (fragment in fragmentManager.fragments)
            fragment.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        // On recreation the fragment manager restores the old fragment, which
        // ensureContainerFragment finds and keeps instead of adding a second one.
        ensureContainerFragment()
        setupToolbar()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.web_view_menu_items, menu)

        menu.findItem(R.id.action_home).let { home ->
            home.isVisible = true
            home.setOnMenuItemClickListener {
                // Returning true consumes the click, so normal menu handling does not run again
                // after finishing.
                return@setOnMenuItemClickListener onHomeItemSelected(this, it)
            }
        }

        val cartItem = menu.findItem(R.id.action_cart)
        // The cart entry uses a custom action view, so its clicks go to the layout's listener
        // rather than to onOptionsItemSelected.
        val cartItemLayout = cartItem.actionView as RelativeLayout
        cartBadge = cartItemLayout.findViewById(R.id.badge_view)

        cartItemLayout.setOnClickListener { onCartClicked(this, it) }

        // Fills the badge right away, because the refresh in onResume may have run before the
        // badge view existed.
        refreshCartBadge()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val selectedOptionId = item.itemId
        trackMenuClick(selectedOptionId)

        // The up arrow closes the screen, but super is still called and its result returned.
        if (selectedOptionId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Page views are tracked only for logged-in sessions. The badge is refreshed either way,
        // so the count is read again each time the screen resumes.
        if (sessionController.isLoggedIn) {
            trackPageView()
        }
        refreshCartBadge()
    }

    override fun handleBack() = goBack()

    override fun handleUp() = performUpNavigation()

    /**
     * Starts the empty screen with the failure flag and then finishes, so back does not return to
     * this reorder list.
     */
    fun showEmptyScreen(showFailure: Boolean) {
        ReorderVariantEmptyActivity.start(this, showFailure)
        finish()
    }

    fun ensureContainerFragment() {
        // Do not recreate fragments, reuse an existing one
        if ((supportFragmentManager.findFragmentById(R.id.container) as ReorderVariantFragment?) == null) {
            val fragment = ReorderVariantFragment.newInstance()
            NavigationUtils.addFragment(supportFragmentManager, fragment, R.id.container)
        }
    }

    fun refreshCartBadge() {
        updateCartBadge(CartManager.getInstance().getItemCount())
    }

    private fun onHomeItemSelected(activity: ReorderVariantActivity, menuItem: MenuItem): Boolean {
        activity.trackMenuClick(R.id.action_home)
        activity.finish()

        return true
    }

    private fun onCartClicked(activity: ReorderVariantActivity, view: View) = activity.openCart()

    private fun openCart() {
        trackMenuClick(R.id.action_cart)
        CartOverviewActivity.start(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            title = resources.getString(R.string.reorder_title)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun trackPageView() {
        val pageTracker = PageTracker
        // Starts from the orientation data copied into a mutable map, then adds the reorder page
        // name, section, type and subsections before the state is sent.
        val contextData = pageTracker.getOrientationContextData(this).toMutableMap()
                .apply {
                    put("app.pagename", "reorder")
                    put("app.page.section", "reorder")
                    put("app.page.pagetype", "reorder")
                    pageTracker.putSubsections(this, "/reorder/home")
                }

        pageTracker.trackState("app.reorder", contextData)
    }

    private fun updateCartBadge(cartCount: Int) {
        cartBadge?.run {
            text = cartCount.toString()
            // A zero count hides the badge entirely; for example 3 shows "3", while 0 shows
            // nothing.
            visibility = if (cartCount == 0) View.GONE else View.VISIBLE
        }
    }

    companion object {
        fun start(context: Activity) {
            context.startActivity(Intent(context, ReorderVariantActivity::class.java))
        }
    }
}
