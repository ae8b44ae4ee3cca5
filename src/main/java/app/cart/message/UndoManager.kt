/*
 * Keeps up to three short-lived messages in a RecyclerView and removes each one after 15 seconds
 * or when the adapter reports its removal. attachRecyclerView must run before initAdapter, which
 * sets the layout manager on that view. enqueueMessage queues a message, flushQueuedItems moves
 * what fits into pendingItems, bindAdapter hands that list to the adapter, and startTimers gives
 * each slot one timer. Timer expiry and adapter removal both go through removePendingItemAt, which
 * rebinds, cancels that slot's timer and resets the adapter's animation state.
 */
package app.cart.message

import android.content.Context
import android.os.CountDownTimer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import messages.MessageUi

object UndoManager {

    private lateinit var adapter: CartMessageAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var listener: CouponListener
    /**
     * Each timer belongs to one slot (0, 1 or 2); null means the slot has no countdown running,
     * which startTimers checks before starting one.
     */
    private var firstTimer: CountDownTimer? = null
    private var secondTimer: CountDownTimer? = null
    private var thirdTimer: CountDownTimer? = null
    private val pendingItems = mutableListOf<MessageUi>()
    private val queuedItems = mutableListOf<MessageUi>()

    fun initAdapter(context: Context, onUndoItem:() -> Unit, onCouponCodeApply: (couponCode: String) -> Unit) {
        // Removals and message closes come back into this object, while undo and coupon-apply go
        // straight to the caller.
        adapter = CartMessageAdapter(
            onRemoveItem = { message, adapterPosition -> removePendingItemAt(message, adapterPosition)},
            onUndoItem =  onUndoItem,
            onCloseMessage = { notifyCouponCode(couponCode = it) },
            onCouponCodeApply = onCouponCodeApply
        )
        // recyclerView must already be set by attachRecyclerView, or this throws
        // UninitializedPropertyAccessException.
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    fun attachRecyclerView(recyclerId: RecyclerView, listener: CouponListener) {
        this.recyclerView = recyclerId
        this.listener = listener
    }

    /**
     * Cancels and nulls every timer so later messages start fresh ones, and rebinds the emptied
     * list once an adapter exists. queuedItems is left as it is.
     */
    fun clearAll() {
        pendingItems.clear()
        if (::adapter.isInitialized) bindAdapter()
        firstTimer?.let {
            cancelTimer(it)
            clearFirstTimer()
        }

        secondTimer?.let {
            cancelTimer(it)
            clearSecondTimer()
        }

        thirdTimer?.let {
            cancelTimer(it)
            clearThirdTimer()
        }
    }

    fun enqueueMessage(messageType: String, messageKey: String, messageText: String, buttonUndoText: String = "", couponCode: String = "") {
        queuedItems.add(MessageUi(messageType, messageKey, messageText, buttonUndoText, couponCode))
        flushQueuedItems()
    }

    private fun addPendingItems(items: List<MessageUi>) {
        items.forEach { pendingItems.add(it) }
        bindAdapter()
        ensureTimers()
    }

    private fun cancelTimer(timer: CountDownTimer?) {
        timer?.cancel()
    }

    private fun startFirstTimer(item: MessageUi) {
        // Runs 15000 ms with ignored 1000 ms ticks; onFinish removes the captured item and frees
        // slot 0 so a later message can start a new timer.
        firstTimer = object : CountDownTimer(15000L, 1000L) {
            override fun onTick(p0: Long) {}
            override fun onFinish() {
                removePendingItemAt(item, 0)
                clearFirstTimer()
            }
        }
        firstTimer?.start()
    }

    private fun startThirdTimer(item: MessageUi) {
        thirdTimer = object : CountDownTimer(15000L, 1000L) {
            override fun onTick(p0: Long) {}
            override fun onFinish() {
                removePendingItemAt(item, 2)
                clearThirdTimer()
            }
        }
        thirdTimer?.start()
    }

    private fun startSecondTimer(item: MessageUi) {
        secondTimer = object : CountDownTimer(15000L, 1000L) {
            override fun onTick(p0: Long) {}
            override fun onFinish() {
                removePendingItemAt(item, 1)
                clearSecondTimer()
            }
        }
        secondTimer?.start()
    }

    private fun clearFirstTimer() {
        firstTimer = null
    }

    private fun clearThirdTimer() {
        thirdTimer = null
    }

    private fun clearSecondTimer() {
        secondTimer = null
    }

    /**
     * Removes by equality on the message, not by index; adapterPosition only picks which slot's
     * timer to cancel. Does nothing when the list is already empty.
     */
    private fun removePendingItemAt(message: MessageUi, adapterPosition: Int) {
        if (pendingItems.isNotEmpty()) {
            pendingItems.remove(message)
            bindAdapter()
            cancelTimerAt(adapterPosition)
            updateAdapterState()
        }
    }

    private fun ensureTimers() {
        if (pendingItems.size > 0) {
            startTimers()
        }
    }

    // One timer per shown slot; up to three messages are shown at once.
    private fun startTimers() {
        // Only slots whose timer is null get a new one, so a running countdown keeps its remaining
        // time. Example: two items with firstTimer running start only secondTimer, for
        // pendingItems[1].
        if (pendingItems.size == 1) {
            if (firstTimer == null) {
                startFirstTimer(pendingItems[0])
            }
        }

        if (pendingItems.size == 2) {
            if (firstTimer == null) {
                startFirstTimer(pendingItems[0])
            }

            if (secondTimer == null) {
                startSecondTimer(pendingItems[1])
            }
        }

        if (pendingItems.size == 3) {
            if (firstTimer == null) {
                startFirstTimer(pendingItems[0])
            }

            if (secondTimer == null) {
                startSecondTimer(pendingItems[1])
            }

            if (thirdTimer == null) {
                startThirdTimer(pendingItems[2])
            }
        }
    }

    private fun notifyCouponCode(couponCode: String?) {
        if (::listener.isInitialized && couponCode != null) {
            listener.onCouponCode(couponCode = couponCode)
        }
    }

    private fun updateAdapterState() {
        // Example: a removal that leaves two items sets 1; none or three left gives -1.
        val lastAnimatedPosition = when (pendingItems.size) {
            1 -> 0
            2 -> 1
            else -> -1
        }
        adapter.skipAnimation = true
        adapter.lastAnimatedPosition = lastAnimatedPosition
    }

    private fun cancelTimerAt(adapterPosition: Int) {
        // At most one timer is cancelled per call, and only if its slot matches adapterPosition
        // and it is running.
        if (firstTimer != null && adapterPosition == 0) {
            cancelTimer(firstTimer!!)
            clearFirstTimer()
        } else if (secondTimer != null && adapterPosition == 1) {
            cancelTimer(secondTimer!!)
            secondTimer = null
        } else if (thirdTimer != null && adapterPosition == 2) {
            cancelTimer(thirdTimer!!)
            thirdTimer = null
        }
    }

    private fun flushQueuedItems() {
        if (queuedItems.isNotEmpty()) {
            // Fills only the free slots: with one pending message, at most two queued ones are
            // added, so pendingItems stays at three or fewer.
            when (pendingItems.size) {
                0 -> addPendingItems(queuedItems.take(3))
                1 -> addPendingItems(queuedItems.take(2))
                2 -> addPendingItems(queuedItems.take(1))
                else -> {}
            }
            adapter.skipAnimation = false
        }
        // Runs even when nothing was added, so queued messages beyond the free slots are
        // discarded.
        queuedItems.clear()
    }

    private fun bindAdapter() {
        recyclerView.adapter = adapter
        adapter.cartMessage = pendingItems
    }

    /**
     * Called with the coupon code when a message is closed, only once a listener is attached and
     * the code is non-null.
     */
    interface CouponListener {
        fun onCouponCode(couponCode: String)
    }
}
