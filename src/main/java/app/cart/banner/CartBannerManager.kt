/*
 * Manages the list of cart banner slides and tells a listener what to show and whether checkout is
 * allowed. showCartMessages drives it: for each cart message it removes outdated slides, then adds
 * a minimum-order, free-delivery or delivery-date slide. New slides go into pendingItems first,
 * and each flush copies one of them into sliderItems and sends a deduplicated copy of the whole
 * list to the listener. Slides are recognised by searching their title or subtitle for localized
 * strings, so the matching depends on the current resource texts.
 */
package app.cart.banner

import android.app.Activity
import androidx.annotation.DrawableRes
import app.cart.message.UndoManager
import de.bitiba.R
import de.belvevel.lib.api.model.cart.CartMessage
import de.belvevel.lib.api.model.contextapi.ContextConfig

class CartBannerManager(
    val listener: BannerListener?,
    val activity: Activity,
    private val contextConfig: ContextConfig
) {

    /**
     * The slides currently shown. Every change ends with a flush, which sends a copy of this list
     * to the listener.
     */
    private val sliderItems = ArrayList<SliderItem>()
    /**
     * Holds slides queued since the last flush. A flush always clears it, so every queued slide
     * after the first is dropped.
     */
    private val pendingItems: java.util.ArrayList<SliderItem> = ArrayList<SliderItem>()

    interface BannerListener {
        fun setCheckoutEnabled(enabled: Boolean)
        fun setItems(items: ArrayList<SliderItem>)
        fun clearItems()
    }

    /**
     * Queues one free-delivery slide for each existing slide whose subtitle lacks the unformatted
     * free-delivery subtitle. If the list is empty, nothing is queued. The first message parameter
     * is formatted into the subtitle, and a null parameter list passes null.
     */
    private fun addFreeDeliveryBanner(message: CartMessage) {
        val iterator = sliderItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!item.subtitle.contains(activity.resources.getString(R.string.top_animation_free_delivery_subtitle))) {
                queueItem(
                    R.drawable.icon_delivery_native_cart,
                    activity.resources.getString(R.string.top_animation_free_delivery_title),
                    activity.resources.getString(
                        R.string.top_animation_free_delivery_subtitle,
                        message.messageParams?.get(0)
                    )
                )
            }
        }
        flushPendingItems()
    }

    /**
     * Queues the min-order slide only when the last slide's subtitle lacks the order-value text.
     * So it is added at most once, and never to an empty list. Example: given [deliveryDate], it
     * queues once and the flush gives [deliveryDate, minOrder].
     */
    private fun addMinOrderBanner(message: CartMessage) {
        val iterator = sliderItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!item.subtitle.contains(
                    activity.resources.getString(
                        R.string.top_animation_order_value_subtitle
                    )
                )
            ) {
                if (!iterator.hasNext()) {
                    queueItem(
                        R.drawable.icon_sad_face,
                        activity.resources.getString(
                            R.string.top_animation_min_order_title,
                            message.messageParams?.get(0)
                        ),
                        activity.resources.getString(R.string.top_animation_order_value_subtitle),
                        minimumOrder = true
                    )
                }
            }
        }
        flushPendingItems()
    }

    // Only the first pending item is moved into the slider.
    private fun flushPendingItems() {
        if (pendingItems.size > 0) {
            sliderItems.add(pendingItems[0])
        }
        // The listener gets a new list with null and equal items removed, so later changes to
        // sliderItems do not affect what it holds.
        listener?.setItems(ArrayList(sliderItems.filterNotNull().distinct()))
        pendingItems.clear()
    }

    private fun queueItem(
        @DrawableRes imageRes: Int,
        title: String,
        subtitle: String,
        minimumOrder: Boolean = false,
        deliveryDateBanner: Boolean = false
    ) {
        pendingItems.add(
            SliderItem(imageRes, title, subtitle, minimumOrder, deliveryDateBanner)
        )
    }

    /**
     * Public entry point that adds the delivery-date slide and re-enables checkout. A missing
     * resources object gives an empty title or subtitle. The order's minEdd and maxEdd are
     * inserted as their toString text.
     */
    fun addDeliveryDateBanner() {
        val title =
            activity.resources?.getString(R.string.top_animation_delivery_date_title) ?: ""
        val order = contextConfig.order
        val subtitle = activity.resources?.getString(
            R.string.top_animation_delivery_date_subtitle,
            order?.minEdd.toString(),
            order?.maxEdd.toString()
        ) ?: ""
        // Queued and flushed at once, so this item is in sliderItems before checkout is enabled.
        queueItem(R.drawable.icon_delivery_date, title, subtitle, deliveryDateBanner = true)
        flushPendingItems()
        listener?.setCheckoutEnabled(true)
    }

    /**
     * Removes every slide whose title contains the delivery-date title, then flushes so the
     * listener sees the shorter list.
     */
    private fun removeDeliveryDateItems() {
        if (sliderItems.isNotEmpty()) {
            val iterator = sliderItems.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.title.contains(
                        (activity.resources.getString(
                            R.string.top_animation_delivery_date_title
                        ))
                    )
                ) {
                    iterator.remove()
                }
            }
        }
        flushPendingItems()
    }

    /**
     * Removes min-order slides (matched by subtitle) and free-delivery slides (matched by title).
     * A removed min-order slide is replaced by the delivery-date slide, which also enables
     * checkout.
     */
    private fun removeStaleItems() {
        var minOrderItemRemoved = false
        if (sliderItems.isNotEmpty()) {
            val iterator = sliderItems.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()

                if (item.subtitle.contains(
                        (activity.resources.getString(
                            R.string.top_animation_order_value_subtitle
                        ))
                    )
                ) {
                    iterator.remove()
                    minOrderItemRemoved = true
                } else if (item.title.contains(
                        (activity.resources.getString(
                            R.string.top_animation_free_delivery_title
                        ))
                    )
                ) {
                    iterator.remove()
                }
            }
        }
        // Added after iterating, since adding to the list would invalidate the iterator
        if (minOrderItemRemoved) {
            addDeliveryDateBanner()
        }
        flushPendingItems()
    }

    fun showCartMessages(
        cartMessage: List<CartMessage>,
        onShowInvalidCoupon: ((String) -> Unit), // args: translatedMessage
        onHideInvalidCoupon: (() -> Unit)
    ) {
        // First pass: UndoManager is cleared once for each message whose code is neither
        // minimum-order nor no-shipping-value.
        cartMessage.forEach {
            when (it.code) {
                "CHECKOUT_ERROR_MINORDER" -> {}
                "CHECKOUT_OVERVIEW_NOSHIPPINGVALUE" -> {}
                else -> {
                    UndoManager.clearAll()
                }
            }
        }
        onHideInvalidCoupon()

        if (cartMessage.isNotEmpty()) {
            cartMessage.forEach {
                // A message missing key, type or translation is skipped entirely, with no clearing
                // or checkout change.
                val messageKey = it.messageKey ?: return@forEach
                val messageType = it.messageType ?: return@forEach
                val translatedMessage = it.translatedMessage ?: return@forEach
                // clearItems only clears the listener's view. sliderItems keeps its slides, and
                // the next flush sends them again.
                listener?.clearItems()
                listener?.setCheckoutEnabled(true)
                when (it.code) {
                    "GENERAL_COUPON_INVALID_PRODUCTGROUP" -> {
                        val message = it.translatedMessage ?: return@forEach
                        onShowInvalidCoupon(message)

                    }
                    "CHECKOUT_ERROR_MINORDER" -> {
                        // The order matters. Example: [minOrder] → removeStaleItems →
                        // [deliveryDate] with checkout on → addMinOrderBanner → [deliveryDate,
                        // minOrder] → removeDeliveryDateItems → [minOrder]. Disabling checkout
                        // last overrides the enable calls made earlier.
                        removeStaleItems()
                        addMinOrderBanner(it)
                        removeDeliveryDateItems()
                        listener?.setCheckoutEnabled(false)
                    }
                    "CHECKOUT_OVERVIEW_NOSHIPPINGVALUE" -> {
                        removeStaleItems()
                        addFreeDeliveryBanner(it)
                    }
                    else -> {
                        // Any other code goes into the undo queue with the apply-coupon button
                        // label. A null coupon code becomes an empty string.
                        UndoManager.enqueueMessage(

                            messageType = messageType,
                            messageKey = messageKey,
                            messageText = translatedMessage,
                            buttonUndoText = activity.getString(R.string.coupon_apply_button),
                            couponCode = it.couponCode ?: ""
                        )
                        removeStaleItems()
                    }
                }
            }
        } else {
            // An empty message list only clears out minimum-order and free-delivery slides.
            removeStaleItems()
        }
    }
}
