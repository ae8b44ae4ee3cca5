/*
 * Shows a bottom-sheet dialog for entering a coupon code and passes the code to a
 * CouponController. It relays the results to the caller's CouponListener. show() records the page
 * view and builds the dialog, and the text watcher and apply button share the current code through
 * a Ref. Cart updates and rejections dismiss the dialog, while cart messages pass straight
 * through.
 */
package app.coupon

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.adobe.marketing.mobile.MobileCore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.bitiba.R
import de.belvevel.lib.api.api.params.CouponApiBody
import de.belvevel.lib.api.model.cart.CartMessage
import de.belvevel.lib.api.model.cart.CartModel
import app.core.CountryStore
import app.core.PageTracker
import kotlin.jvm.internal.Ref

class CouponDialogController(private val context: Context, private val listener: CouponListener, private val countryUtil: CountryStore) : CouponController.CouponListener {
    /**
     * Only show() sets this, so the callbacks check isInitialized; a result arriving after
     * applyCoupon ran without show() then doesn't throw.
     */
    lateinit var dialog: BottomSheetDialog
    override fun onCartUpdated(cartModel: CartModel) {
        if (this::dialog.isInitialized) {
            dialog.dismiss()
        }
        listener.onCartUpdated(cartModel)
    }

    override fun onCartMessages(messageList: List<CartMessage>) {
        listener.onMessages(messageList)
    }

    override fun onCouponRejected() {
        if (this::dialog.isInitialized) {
            dialog.dismiss()
        }
    }

    fun show() {
        // The text watcher writes the code into this holder and the apply listener reads it. Each
        // show() creates a fresh one, so codes don't carry over between dialogs.
        val coupon: Ref.ObjectRef<String?> = Ref.ObjectRef<String?>()
        val data = PageTracker.getOrientationContextData(context).toMutableMap()
        data["app.pagename"] = "Coupon"
        data["app.page.section"] = "Coupon"
        data["app.page.pagetype"] = "Checkout"
        PageTracker.putSubsections(data, "/checkout/overview/Coupon")
        PageTracker.trackState("checkout: overview: coupon", data)
        dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        dialog.setContentView(dialog.layoutInflater.inflate(R.layout.view_coupon_discount, null))
        // Opens the sheet fully expanded instead of at its peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val btnApplyCoupon = dialog.findViewById<Button>(R.id.btn_apply_coupon)
        btnApplyCoupon?.setOnClickListener {
            MobileCore.trackAction("app.coupon_screen.click: apply", null)
            val couponCode = coupon.element
            if (couponCode != null) {
                applyCoupon(couponCode)
            }
        }
        val et = dialog.findViewById<EditText>(R.id.editText_enter_coupon)
        et?.addTextChangedListener(CouponTextWatcher(coupon, btnApplyCoupon))
        dialog.findViewById<ImageView>(R.id.iv_dialogClose)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun applyCoupon(coupon: String) {
        // Each call creates a new CouponController with this object as listener, so the outcome
        // arrives in onCartUpdated, onCartMessages or onCouponRejected.
        CouponController(context, countryUtil, this as CouponController.CouponListener).applyCoupon(CouponApiBody(coupon))
    }

    internal class CouponTextWatcher(private val coupon: Ref.ObjectRef<String?>, private val btnApplyCoupon: Button?) : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun afterTextChanged(editable: Editable) {
            // Needs at least three characters. "AB" disables the button and shows the paste icon,
            // while "ABC" stores "ABC" and enables the button. Shortening the text keeps the last
            // stored code, but the disabled button stops it from being applied.
            if (editable.length > 2) {
                coupon.element = editable.toString()
                btnApplyCoupon?.isEnabled = true
                btnApplyCoupon?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                btnApplyCoupon?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_paste, 0)
                btnApplyCoupon?.isEnabled = false
            }
        }
    }

    interface CouponListener {
        fun onCartUpdated(model: CartModel)
        fun onMessages(message: List<CartMessage>)
    }
}
