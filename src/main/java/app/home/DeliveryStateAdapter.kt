/*
 * Shows a horizontal list of delivery cards, one per parcel, followed by a single trailing "view
 * all" button. getItemCount reserves one slot more than there are parcels, and getItemViewType
 * sends every position below the parcel count to a card and the last one to the button.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only card holders
 * through bindCard. bindCard sets the title, split-order indicator, image, step track and
 * extra-items text. Taps on either kind of holder go to the listener, which is read at click time.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.loadImage
import app.core.setMargins
import app.imageurl.DateUtils
import app.media.UrlUtil
import app.resources2.ResourceIds
import com.bumptech.glide.Glide
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.deliverystate.OrderStatus
import de.belvevel.lib.api.model.deliverystate.Parcel
import java.util.Locale

/**
 * Cards sit at adapter positions 0 until parcels.size, so a card's position indexes parcels
 * directly; listener is a var, so replacing it affects later clicks on holders that already exist.
 */
class DeliveryStateAdapter(
    private val parcels: List<Parcel>,
    private val contextConfig: ContextConfig,
    var listener: DeliveryStateListener
) : RecyclerView.Adapter<DeliveryStateAdapter.DeliveryBaseViewHolder>() {

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder matches on.
     */
    private enum class ViewType(val value: Int) {
        DELIVERY_STATE_CARD(0),
        VIEW_ALL_BUTTON(1)
    }

    /**
     * Common holder type so one adapter can return both card and button holders; it also wraps an
     * empty View for any unrecognised view type.
     */
    open inner class DeliveryBaseViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * The whole card is the click target, since the holder registers itself on the root view.
     */
    inner class DeliveryCardViewHolder(view: View) :
        DeliveryBaseViewHolder(view), View.OnClickListener {

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val position = layoutPosition
            // layoutPosition is NO_POSITION while the holder is being removed or laid out;
            // returning here avoids indexing parcels with -1.
            if (position == RecyclerView.NO_POSITION) return
            listener.onParcelClicked(view, parcels[position])
        }

        /**
         * Sets the step icons and the three connector lines to their default look, so a recycled
         * holder does not keep a previous parcel's further-advanced steps.
         */
        private fun setInactiveStatusIcons() {
            val inactiveColor = ContextCompat.getColor(view.context, R.color.app_grey_ultralight)
            view.findViewById<ImageView>(ResourceIds.image_order_placed).setImageResource(R.drawable.order_placed_active)
            view.findViewById<TextView>(ResourceIds.line_order_placed).setBackgroundColor(inactiveColor)
            view.findViewById<ImageView>(ResourceIds.image_processing).setImageResource(R.drawable.processing_inactive)
            view.findViewById<TextView>(ResourceIds.line_processing).setBackgroundColor(inactiveColor)
            view.findViewById<ImageView>(ResourceIds.image_delivery).setImageResource(R.drawable.delivery_inactive)
            view.findViewById<TextView>(ResourceIds.line_delivery).setBackgroundColor(inactiveColor)
            view.findViewById<ImageView>(ResourceIds.image_delivered).setImageResource(R.drawable.delivered_inactive)
        }

        /**
         * Update the status text within the parcel card.
         * @param text the text to be written. Default is empty.
         * @param visibility the visibility of the text view. Default is [View.VISIBLE]
         */
        fun setStatusText(text: String = "", visibility: Int = View.VISIBLE) {
            // Inside run, the plain name text refers to the parameter, so this.text is needed to
            // assign the TextView property.
            view.findViewById<TextView>(ResourceIds.text_additional_items).run {
                this.text = text
                this.visibility = visibility
            }
        }

        /**
         * update UI element visibility based on whether a split order indicator should be shown
         * and set margins for that indicator so that it fits nicely to other text fields
         * @param visibility The visibility of the main split order indicator, e.g. [View.GONE]
         */
        fun setSplitOrderIndicator(visibility: Int) {
            view.findViewById<TextView>(ResourceIds.text_split_order).visibility = visibility
            // Only VISIBLE and GONE change the title's bottom margin; INVISIBLE leaves whatever
            // margin the recycled view already had.
            when (visibility) {
                View.VISIBLE -> view.findViewById<TextView>(ResourceIds.text_product_title)
                    .setMargins(bottom = 16F)
                View.GONE -> view.findViewById<TextView>(ResourceIds.text_product_title)
                    .setMargins(bottom = 0F)
            }
        }

        /**
         * Update the current order status in the user interface (icons + texts).
         * @param item The parcel data containing the order status
         */
        fun bindStatus(item: Parcel) {
            // The reset runs first, so each branch below only has to touch the steps that status
            // has reached.
            setInactiveStatusIcons()
            val activeColor = ContextCompat.getColor(view.context, R.color.app_primary_medium)
            val statusRed = ContextCompat.getColor(view.context, R.color.app_red_medium)
            // Both texts start empty, so a status with no branch leaves the headline blank and the
            // details hidden.
            var headlineText = ""
            var infoText: CharSequence = ""

            when (item.statusCode) {
                OrderStatus.ORDER_RECEIVED -> {
                    headlineText = view.context.getString(R.string.delivery_state_title_order_placed)
                    // When the config has no order, infoText stays empty and the details line is
                    // hidden; otherwise minEdd and maxEdd are inserted as strings.
                    val order = contextConfig.order
                    order?.apply {
                        infoText = view.context.getString(
                            R.string.delivery_state_details_order_placed, minEdd.toString(),
                            maxEdd.toString()
                        )
                    }
                    view.findViewById<ImageView>(ResourceIds.image_order_placed).setImageResource(R.drawable.order_placed_active)
                    view.findViewById<TextView>(ResourceIds.text_status_title).setTextColor(activeColor)
                }
                // Dispatched marks the first step finished, fills its line and activates
                // processing, reusing the same details string as a received order.
                OrderStatus.DISPATCHED -> {
                    headlineText = view.context.getString(R.string.delivery_state_title_order_dispatched)
                    val order = contextConfig.order
                    order?.apply {
                        infoText = view.context.getString(
                            R.string.delivery_state_details_order_placed, minEdd.toString(),
                            maxEdd.toString()
                        )
                    }
                    view.findViewById<ImageView>(ResourceIds.image_order_placed).setImageResource(R.drawable.order_placed_finished)
                    view.findViewById<TextView>(ResourceIds.line_order_placed).setBackgroundColor(activeColor)
                    view.findViewById<ImageView>(ResourceIds.image_processing).setImageResource(R.drawable.processing_active)
                    view.findViewById<TextView>(ResourceIds.text_status_title).setTextColor(activeColor)
                }
                OrderStatus.OUT_FOR_DELIVERY -> {
                    // The locale comes from the website's language and region and is used both for
                    // the same-day check and for formatting.
                    val locale = Locale(contextConfig.website.language, contextConfig.website.region)
                    infoText =
                        if (item.outForDeliveryDate?.let { DateUtils.isSameDate(it, locale) } == true) {
                            view.context.getString(
                                R.string.delivery_status_order_out_for_delivery_today_description,
                                item.outForDeliveryDate?.let { DateUtils.formatHour(it) }
                            )
                        } else {
                            view.context.getString(
                                R.string.delivery_status_order_out_for_delivery_other_date_description,
                                item.outForDeliveryDate?.let { DateUtils.formatServerDate(it, locale) }
                            )
                        }
                    headlineText = view.context.getString(R.string.delivery_state_title_order_delivery)
                    view.findViewById<ImageView>(ResourceIds.image_order_placed).setImageResource(R.drawable.order_placed_finished)
                    view.findViewById<TextView>(ResourceIds.line_order_placed).setBackgroundColor(activeColor)
                    view.findViewById<ImageView>(ResourceIds.image_processing).setImageResource(R.drawable.processing_finished)
                    view.findViewById<TextView>(ResourceIds.line_processing).setBackgroundColor(activeColor)
                    view.findViewById<ImageView>(ResourceIds.image_delivery).setImageResource(R.drawable.delivery_active)
                    view.findViewById<TextView>(ResourceIds.text_status_title).setTextColor(activeColor)
                }
                // Delivered is the only state in which all four step icons are finished and all
                // three lines are filled.
                OrderStatus.DELIVERED_TO_CUSTOMER -> {
                    headlineText = view.context.getString(R.string.delivery_state_title_order_delivered)
                    infoText = view.context.getString(R.string.delivery_state_details_order_delivered)

                    view.findViewById<ImageView>(ResourceIds.image_order_placed).setImageResource(R.drawable.order_placed_finished)
                    view.findViewById<TextView>(ResourceIds.line_order_placed).setBackgroundColor(activeColor)
                    view.findViewById<ImageView>(ResourceIds.image_processing).setImageResource(R.drawable.processing_finished)
                    view.findViewById<TextView>(ResourceIds.line_processing).setBackgroundColor(activeColor)
                    view.findViewById<ImageView>(ResourceIds.image_delivery).setImageResource(R.drawable.delivery_finished)
                    view.findViewById<TextView>(ResourceIds.line_delivery).setBackgroundColor(activeColor)
                    view.findViewById<ImageView>(ResourceIds.image_delivered).setImageResource(R.drawable.delivered_finished)
                    view.findViewById<TextView>(ResourceIds.text_status_title).setTextColor(activeColor)
                }
                // Cancelled swaps only the first icon and colours the headline red; the remaining
                // steps keep the reset look.
                OrderStatus.CANCELED -> {
                    headlineText = view.context.getString(R.string.delivery_state_title_order_cancelled)
                    infoText = view.context.getString(R.string.delivery_state_details_order_cancelled)
                    view.findViewById<ImageView>(ResourceIds.image_order_placed).setImageResource(R.drawable.order_cancelled)
                    view.findViewById<TextView>(ResourceIds.text_status_title).setTextColor(statusRed)
                }
            }

            view.findViewById<TextView>(ResourceIds.text_status_title).text = headlineText

            // INVISIBLE rather than GONE keeps the details line's layout space, so cards with and
            // without details keep the same height.
            if (infoText.isEmpty()) {
                view.findViewById<TextView>(ResourceIds.text_status_details).visibility = View.INVISIBLE
            } else {
                view.findViewById<TextView>(ResourceIds.text_status_details).visibility = View.VISIBLE
                view.findViewById<TextView>(ResourceIds.text_status_details).text = infoText
            }
        }

        /**
         * Load and update the product image
         * @param url The URL pointing to the product image
         */
        fun loadProductImage(url: String) {
            view.findViewById<ImageView>(ResourceIds.image_product).loadImage(url)
        }

        /**
         * Update the product title
         * @param title The title to be set
         */
        fun setProductTitle(title: String) {
            view.findViewById<TextView>(ResourceIds.text_product_title).text = title
        }
    }

    /**
     * Every field is written on each bind, including empty and hidden cases, because the holder
     * may still show a previous parcel.
     */
    private fun bindCard(holder: DeliveryCardViewHolder, position: Int) {
        val parcelData = parcels[position]

        // Set the name of the parcel
        holder.setProductTitle(parcelData.productTitle ?: "")

        // Show or hide the Split Order Indicator
        holder.setSplitOrderIndicator(if (parcelData.splitOrder) View.VISIBLE else View.GONE)

        // Load the image (if applicable)
        UrlUtil.ensureHttps(parcelData.productPicture?.detail)?.let { url ->
            holder.loadProductImage(url)
        } ?: holder.view.findViewById<ImageView>(ResourceIds.image_product).let { Glide.with(it.context).clear(it) }

        val errorMessage = parcelData.statusCode
        when {
            else -> holder.bindStatus(parcelData)
        }

        // The card already stands for one item, so the text shows quantity minus one: quantity 3
        // shows 2 additional items, while quantity 1 (giving 0) and a null quantity hide the text.
        when (val quantity = parcelData.quantity) {
            null -> holder.setStatusText(visibility = View.GONE)
            else -> when (val additionalItems = quantity.toInt() - 1) {
                0 -> holder.setStatusText(visibility = View.GONE)
                else -> holder.setStatusText(
                    holder.view.context.getString(R.string.delivery_state_additional_items_in_package,
                        additionalItems.toString()), View.VISIBLE)
            }
        }
    }

    /**
     * A view type outside the two known values falls back to a holder around an empty View.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryBaseViewHolder {
        val holder = when (viewType) {
            ViewType.DELIVERY_STATE_CARD.value -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.delivery_state_card, parent, false)
                DeliveryCardViewHolder(view)
            }
            ViewType.VIEW_ALL_BUTTON.value -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cta_view_all, parent, false)
                ViewAllViewHolder(view)
            }
            else -> DeliveryBaseViewHolder(View(parent.context))
        }
        return holder
    }

    /**
     * Only card holders need data; the button holder has nothing to bind.
     */
    override fun onBindViewHolder(holder: DeliveryBaseViewHolder, position: Int) {
        when (holder) {
            is DeliveryCardViewHolder -> bindCard(holder, position)
            else -> {}
        }
    }

    /**
     * The extra slot is the view-all button, so an empty parcel list still shows the button on its
     * own.
     */
    override fun getItemCount(): Int = parcels.size + 1

    override fun getItemViewType(position: Int): Int {
        // With 3 parcels, positions 0 to 2 are cards and position 3 is the button.
        return if (parcels.size > position) ViewType.DELIVERY_STATE_CARD.value
        else ViewType.VIEW_ALL_BUTTON.value
    }

    /**
     * Callbacks for the two tap targets: a parcel card, which passes its Parcel, and the view-all
     * button.
     */
    interface DeliveryStateListener {
        fun onParcelClicked(view: View, parcel: Parcel)
        fun onViewAllClicked(view: View)
    }

    inner class ViewAllViewHolder(view: View) : DeliveryBaseViewHolder(view), View.OnClickListener {
        init {
            view.setOnClickListener(this)
        }

        /**
         * Unlike card clicks, no position check is needed because the button carries no data.
         */
        override fun onClick(v: View) {
            listener.onViewAllClicked(v)
        }

    }

}
