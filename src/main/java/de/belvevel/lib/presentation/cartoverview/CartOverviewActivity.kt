/*
 * Hosts the cart overview fragment with a toolbar and a list of cart messages. onCreate sets the
 * layout, then adds or reuses the fragment, sets up the toolbar, and attaches the message list to
 * UndoManager with this activity as listener. UndoManager is cleared in onDestroy. Each resume
 * sends a page view, and menu and up clicks are tracked before the activity closes. Activity
 * results are forwarded to every fragment.
 */
package de.belvevel.lib.presentation.cartoverview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.cart.CartOverviewFragment
import com.adobe.marketing.mobile.MobileCore
import de.bitiba.R
import app.injection3.BaseActivity
import app.cart.message.UndoManager
import auth.session.SessionManager
import app.core.PageTracker
import app.ui.NavigationUtils
import java.util.HashMap

class CartOverviewActivity : BaseActivity(), UndoManager.CouponListener {

    lateinit var cartManager: SessionManager

    private var cartFragment: CartOverviewFragment? = null


    private fun initFragment() {
        // The safe cast yields null when the container holds no fragment or one of another type.
        cartFragment = supportFragmentManager.findFragmentById(R.id.container) as? CartOverviewFragment
        // A new fragment instance is created and added only when none is restored
        if (cartFragment == null) {
            cartFragment = CartOverviewFragment.create()
            cartFragment?.let { NavigationUtils.addFragment(supportFragmentManager, it, R.id.container) }
        }
    }


    private fun setupMessageList() {
        val list = findViewById<RecyclerView>(R.id.rv_message_information)
        // Passing this registers the activity as the listener that receives callbacks such as
        // onCouponCode.
        UndoManager.attachRecyclerView(list, this)
    }


    private fun onHomeMenuClick(item: MenuItem): Boolean {
        trackMenuClick(R.id.action_home)
        finish()
        // Returning true consumes the click, so onOptionsItemSelected does not also run.
        return true
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            // Sets the title from resources and enables the up arrow, whose taps arrive in
            // onOptionsItemSelected as android.R.id.home.
            supportActionBar!!.title = resources.getString(R.string.cart_overview_title)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun trackPageView() {
        // Starts from the orientation context data, then sets page name, section and type, each to
        // "Checkout".
        val map = PageTracker.getOrientationContextData(this).toMutableMap()
        map["app.pagename"] = "Checkout"
        map["app.page.section"] = "Checkout"
        map["app.page.pagetype"] = "Checkout"
        PageTracker.putSubsections(map, "/checkout/overview")
        PageTracker.trackState("app.checkout.overview", map)
    }

    fun hideMessages() {
        findViewById<RecyclerView>(R.id.rv_message_information).visibility = View.GONE
    }

    override fun onCouponCode(messageKey: String) {
        // Sends the closed message's key under basket.message with the close_message action.
        val map: MutableMap<String, String> = HashMap()
        map["basket.message"] = messageKey
        MobileCore.trackAction("app.cart.click: close_message", map)
    }

    fun showMessages() {
        findViewById<RecyclerView>(R.id.rv_message_information).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the activity's own handling, each fragment in the manager gets the same request
        // code, result code and data.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        initFragment()
        setupToolbar()
        setupMessageList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.web_view_menu_items, menu)
        // The shared menu is shown with home visible and cart hidden on this screen.
        menu.findItem(R.id.action_cart).isVisible = false
        val homeItem = menu.findItem(R.id.action_home)
        homeItem.isVisible = true
        homeItem.setOnMenuItemClickListener { item: MenuItem -> onHomeMenuClick(item) }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setupMessageList: UndoManager.clearAll runs when this activity is destroyed.
        UndoManager.clearAll()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Every selected item id is tracked, not only the up button. Finishing on up still falls
        // through to the superclass.
        trackMenuClick(itemId)
        if (itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen tracks the page again.
        trackPageView()
    }

    /**
     * Hiding and showing content are delegated to hideContent and showContent.
     */
    override fun onHideContent() {
        hideContent()
    }

    override fun onShowContent() {
        showContent()
    }

    companion object {

        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, CartOverviewActivity::class.java))
        }
    }
}
