package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.linkify
import app.price.PriceFormatter
import app.servicecharge.ServiceChargeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.bitiba.R
import de.belvevel.lib.api.model.cart.logisticsfees.LogisticFee
import de.belvevel.lib.api.model.contextapi.ContextConfig

object BottomSheetHelper {

    /**
     * Shows a bottom sheet with a service charge summary based on the given logistic fee details.
     *
     * @param context The context in which the dialog will be displayed.
     * @param contextConfig The context configuration for currency formatting.
     * @param logisticFee The logistic fee data to be shown in the dialog.
     */
    @JvmStatic
    fun showServiceChargeSheet(
        context: Context,
        contextConfig: ContextConfig,
        logisticFee: LogisticFee
    ) {
        // Inflate bottom sheet layout.
        val bottomSheet =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_service_charge_bottom_sheet, null
            )
        // Each call builds and shows a new dialog; nothing is kept between calls.
        val dialog = BottomSheetDialog(context)
        // All lookups below go through the dialog, so the content view must be set before them.
        dialog.setContentView(bottomSheet)

        // Initialize views.
        val tvServiceChargeAmount = dialog.findViewById<TextView>(R.id.tv_service_charge_amount)
        // Every lookup may return null and each use below is null-safe, so a layout lacking an id
        // simply leaves that part unset.
        val txServiceChargeQuantity = dialog.findViewById<TextView>(R.id.tx_service_charge_quantity)
        val txServiceChargePrice = dialog.findViewById<TextView>(R.id.tx_service_charge_price)
        val tvFinalTotalServiceCharge =
            dialog.findViewById<TextView>(R.id.tv_final_total_service_charge)
        val rvServiceCharge = dialog.findViewById<RecyclerView>(R.id.rv_service_charge)
        val tvServiceChargeInfo = dialog.findViewById<TextView>(R.id.tv_service_charge_information)
        val ivCloseDialog = dialog.findViewById<ImageView>(R.id.iv_close_dialog)

        // Set up close button click listener.
        ivCloseDialog?.setOnClickListener {
            dismissSheet(dialog, it)
        }

        // Set up linkable text if available.
        logisticFee.overlayText?.let { overlayText ->
            tvServiceChargeInfo?.let {
                val fullTextDefault = overlayText.message
                val fullText = overlayText.linkText
                // Only leading and trailing whitespace is removed, so linkify matches the link
                // text as it sits inside message.
                val fullTextToHighlight = fullText.trimStart().toString().trimEnd().toString()
                val urlToLaunch = overlayText.targetURL
                it.linkify(fullTextDefault, fullTextToHighlight, urlToLaunch, context)
            }
        }

        // Set up RecyclerView for service charge articles.
        val serviceChargeAdapter = ServiceChargeAdapter(context, contextConfig)
        rvServiceCharge?.layoutManager = LinearLayoutManager(context)
        rvServiceCharge?.adapter = serviceChargeAdapter
        // The adapter is attached before its items are set, so the list fills as soon as the items
        // arrive.
        serviceChargeAdapter.setItemList(logisticFee.articleDetails)

        // Populate views with logistic fee data.
        tvServiceChargeAmount?.text = "${logisticFee.totalWeight} Kg"
        // When feeFactor is null the quantity view keeps its layout text; otherwise it shows the
        // integer with an x, e.g. 3x.
        logisticFee.feeDetails.feeFactor?.toInt()
            ?.let { txServiceChargeQuantity?.text = "${it}x" }
        // Both amounts are passed as strings and formatted in contextConfig.currency, so the unit
        // price and the total use the same format.
        txServiceChargePrice?.text = PriceFormatter.formatPrice(
            contextConfig.currency,
            logisticFee.feeDetails.feeValue.toString()
        )
        tvFinalTotalServiceCharge?.text = PriceFormatter.formatPrice(
            contextConfig.currency,
            logisticFee.totalLogisticsFee.toString()
        )

        // Show the dialog.
        dialog.show()
    }

    /**
     * Dismisses the bottom sheet dialog.
     *
     * @param dialog The BottomSheetDialog to be dismissed.
     * @param v The view from which this method was called.
     */
    private fun dismissSheet(dialog: BottomSheetDialog, v: View) {
        dialog.dismiss()
    }

    /**
     * Shows a bottom sheet dialog with a customizable title and description.
     *
     * @param context The context used to inflate the dialog layout and create the BottomSheetDialog.
     * @param title The title text to be displayed in the dialog.
     * @param description The description text to be displayed in the dialog.
     */
    @JvmStatic
    fun showBottomSheet(
        context: Context,
        title: String,
        description: String
    ) {
        // Inflate bottom sheet layout.
        val bottomSheet =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_bottom_sheet,
                null
            )
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(bottomSheet)

        // Initialize views.
        val tvDialogTitle = dialog.findViewById<TextView>(R.id.tv_dialogTitle)
        val tvDialogDescription = dialog.findViewById<TextView>(R.id.tv_dialogDescription)
        val ivDialogClose = dialog.findViewById<ImageView>(R.id.iv_dialogClose)

        // Populate views with title and description.
        tvDialogTitle?.text = title
        // Title and description are set as plain text, with no link or markup handling.
        tvDialogDescription?.text = description

        // Set up close button click listener.
        ivDialogClose?.setOnClickListener {
            dismissBottomSheet(dialog, it)
        }

        // Show the dialog.
        dialog.show()
    }

    /**
     * Dismisses the bottom sheet dialog.
     *
     * @param dialog The BottomSheetDialog to be dismissed.
     * @param v The view from which this method was called.
     */
    private fun dismissBottomSheet(dialog: BottomSheetDialog, v: View) {
        dialog.dismiss()
    }
}
