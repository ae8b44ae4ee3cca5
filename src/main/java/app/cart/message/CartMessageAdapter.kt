package app.cart.message

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import de.bitiba.R
import kotlin.properties.Delegates
import messages.MessageUi

/**
 * Adapter class for displaying cart messages in a RecyclerView.
 * @param onRemoveItem Callback triggered when an item is removed, passing the message and its position.
 * @param onUndoItem Callback triggered when the undo action is taken on a message.
 * @param onCloseMessage Callback triggered when a message is closed, passing the message key.
 * @param onCouponCodeApply Callback triggered to apply a coupon code, passing the code as the argument.
 */
class CartMessageAdapter(
    private val onRemoveItem: (MessageUi, Int) -> Unit,
    private val onUndoItem: () -> Unit,
    private val onCloseMessage: (String) -> Unit,
    private val onCouponCodeApply: (String) -> Unit
) : RecyclerView.Adapter<CartMessageAdapter.MessageViewHolder>() {

    /**
     * Observable property for managing cart messages and triggering updates when changed.
     * Uses DiffUtil for efficiently updating the RecyclerView.
     */
    var cartMessage: List<MessageUi> by Delegates.observable(emptyList()) { _, oldList, newList ->
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // The diff runs synchronously on whichever thread assigns cartMessage, each time the
            // list is replaced.
            override fun getOldListSize(): Int = oldList.size
            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Items match by messageType alone, so two messages of the same type count as one
                // item, and a changed type is treated as a removal plus an insertion.
                return oldList[oldItemPosition].messageType == newList[newItemPosition].messageType
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Contents match through MessageUi's equals; a mismatch rebinds the row.
                return oldList[oldItemPosition] == newList[newItemPosition]
            }
        }).dispatchUpdatesTo(this)
    }

    /**
     * When true, onBindViewHolder skips the entrance animation.
     */
    var skipAnimation = false
    /**
     * Only positions greater than this animate, so each position animates once. Starting at -1
     * lets position 0 animate first.
     */
    var lastAnimatedPosition = -1

    /**
     * Checks if the provided string has non-zero length.
     * @param text The string to check.
     * @return `true` if the string contains characters, `false` otherwise.
     */
    private fun hasText(text: String): Boolean {
        // Only an empty string is false. A string of spaces counts as text.
        return !text.isEmpty()
    }

    /**
     * Inner ViewHolder class for binding views of each item in the RecyclerView.
     * Holds all the necessary views for displaying the cart message.
     * @param view The root view of the item layout.
     */
    inner class MessageViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.img_message_icon)
        val title: TextView = view.findViewById(R.id.txt_message_info_title)
        val closeButton: ImageView = view.findViewById(R.id.imv_cross)
        val container: MaterialCardView = view.findViewById(R.id.constraint_container)
        val divider: View = view.findViewById(R.id.view_vertical)
        val undoButton: Button = view.findViewById(R.id.btn_undo)
        val defaultTitleTextSize: Float = title.textSize
        val defaultCloseVisibility: Int = closeButton.visibility
        val defaultUndoVisibility: Int = undoButton.visibility
    }

    /**
     * Applies a top-to-bottom slide animation when an item is initially displayed.
     * @param view The view to be animated.
     * @param position The position of the item being animated.
     */
    private fun animateItemEntrance(view: View, position: Int) {
        // Once positions 0, 1 and 2 are bound the value is 2, so rebinding position 1 after
        // scrolling back plays nothing.
        if (position > lastAnimatedPosition) {
            val animation = AnimationUtils.loadAnimation(view.context, R.anim.animation_top_to_bottom)
            view.startAnimation(animation)
            lastAnimatedPosition = position
        }
    }

    /**
     * Binds the data to the views in the given ViewHolder.
     * Handles different message types, sets appropriate UI elements, and defines click listeners.
     * @param holder The ViewHolder to bind data to.
     * @param position The position of the item being bound.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val currentItem = cartMessage[position]
        holder.title.text = currentItem.translatedMessage
        // A recycled holder may carry the coupon or undo look of its last message.
        holder.icon.clearColorFilter()
        holder.closeButton.visibility = holder.defaultCloseVisibility
        holder.undoButton.visibility = holder.defaultUndoVisibility
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleTextSize)

        // The first matching substring wins, so a type containing both "ERROR" and "INFO" gets
        // error styling. A type matching none of them leaves the tint and icon as they were last
        // set on this holder.
        when {
            currentItem.messageType.contains("ERROR") -> {
                holder.container.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(holder.itemView.context, R.color.message_error_tint)
                )
                holder.divider.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.message_error_divider)
                )
                holder.icon.setImageResource(R.drawable.ic_message_error)
            }
            currentItem.messageType.contains("SUCCESS") -> {
                holder.container.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(holder.itemView.context, R.color.message_success_tint)
                )
                holder.divider.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.message_success_divider)
                )
                holder.icon.setImageResource(R.drawable.ic_message_success)
            }
            currentItem.messageType.contains("INFO") -> {
                val couponCode = currentItem.couponCode
                // A non-empty coupon code turns the row into an apply prompt: close hidden, action
                // button labelled with buttonText, title shrunk.
                if (couponCode != null && hasText(couponCode)) {
                    holder.container.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(holder.itemView.context, R.color.message_info_tint)
                    )
                    holder.divider.setBackgroundColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.message_info_divider)
                    )
                    holder.icon.setImageResource(R.drawable.ic_message_info)
                    // SRC_ATOP recolours the icon's opaque pixels with the divider colour.
                    holder.icon.setColorFilter(
                        holder.icon.context.resources.getColor(
                            R.color.message_info_divider
                        ),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    holder.closeButton.visibility = View.INVISIBLE
                    holder.undoButton.text = currentItem.buttonText
                    // The textSize setter takes scaled pixels, so this is 11sp.
                    holder.title.textSize = 11F
                    holder.undoButton.visibility = View.VISIBLE
                } else {
                    holder.container.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(holder.itemView.context, R.color.message_info_tint)
                    )
                    holder.divider.setBackgroundColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.message_info_divider)
                    )
                    holder.icon.setImageResource(R.drawable.ic_message_info)
                    holder.icon.setColorFilter(
                        holder.icon.context.resources.getColor(
                            R.color.message_info_divider
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            currentItem.messageType.contains("UNDO") -> {
                holder.container.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(holder.itemView.context, R.color.message_success_tint)
                )
                holder.divider.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.message_success_divider)
                )

                // UNDO shows the error icon tinted with the success divider colour.
                holder.icon.setImageResource(R.drawable.ic_message_error)
                holder.icon.setColorFilter(
                    holder.icon.context.resources.getColor(
                        R.color.message_success_divider
                    ), PorterDuff.Mode.SRC_ATOP
                )
                holder.closeButton.visibility = View.INVISIBLE
                holder.undoButton.text = currentItem.buttonText
                holder.undoButton.visibility = View.VISIBLE
            }
        }

        // The message is removed before the close callback gets its key. The position is the one
        // captured when this row was bound.
        holder.closeButton.setOnClickListener {
            onRemoveItem(currentItem, position)
            onCloseMessage(currentItem.messageKey)
        }

        // Removal always runs first. Then the action applies the coupon if one is present,
        // otherwise it runs the undo callback.
        holder.undoButton.setOnClickListener {
            val couponCode = currentItem.couponCode
            if (couponCode != null && hasText(couponCode)) {
                onRemoveItem(currentItem, position)
                onCouponCodeApply(couponCode)
            } else {
                onRemoveItem(currentItem, position)
                onUndoItem()
            }
        }
        if (!skipAnimation) {
            animateItemEntrance(holder.itemView, position)
        }
    }

    /**
     * Returns the total number of items in the list.
     */
    override fun getItemCount(): Int {
        return cartMessage.size
    }

    /**
     * Inflates the layout for a new ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cart_message, parent, false)
        return MessageViewHolder(view)
    }
}
