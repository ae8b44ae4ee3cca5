/*
 * Lists the cart's discounts, showing each name and formatted subtotal, and lets the user remove a
 * discount by tapping its card. Assigning the discount property diffs the old list against the new
 * one and sends only the changes to the adapter. SavingsPlan entries show no remove cross and
 * ignore taps.
 */
package app.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import de.bitiba.R
import de.belvevel.lib.api.model.cart.Discount
import de.belvevel.lib.api.model.contextapi.ContextConfig
import app.price.PriceFormatter
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DiscountAdapter(private val onRemoveCoupon: (Discount) -> Unit, val contextConfig: ContextConfig) :
        RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>() {

    /**
     * Each assignment runs DiscountsObservable.afterChange, so callers replace the list instead of
     * calling notify methods.
     */
    var discount: List<Discount> by DiscountsObservable(emptyList(), this)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountViewHolder {
        return DiscountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_discount, parent, false))
    }

    override fun onBindViewHolder(holder: DiscountViewHolder, position: Int) {
        val discount = this.discount[position]
        // The subtotal goes through toString() before formatting; for example 4.5 reaches the
        // formatter as "4.5".
        val price: Double = discount.subtotal

        // do this always.
        holder.priceView.text = PriceFormatter.formatPrice(contextConfig.currency, price.toString())
        holder.cardView.setOnClickListener { view ->
            onRemoveClick(discount, view)
        }

        // Holders are recycled, so this resets on every bind; a holder that last showed a
        // SavingsPlan would otherwise keep its cross hidden.
        holder.crossView.visibility = View.VISIBLE
        when {
            // if this coupon is a SavingsPlan, don't allow removal.
            discount.type == "SavingsPlan" -> {
                holder.title.text = discount.name
                holder.crossView.visibility = View.INVISIBLE
            }
            // if this a regular coupon, allow removal.
            discount.name != null -> {
                holder.title.text = discount.name
            }
        }
    }

    private fun onRemoveClick(discount: Discount, view: View?) {
        // Repeats the SavingsPlan check from binding, so a tap on such a card never reaches
        // onRemoveCoupon.
        if (discount.type != "SavingsPlan")
            onRemoveCoupon(discount)
    }

    override fun getItemCount(): Int {
        return discount.count()
    }

    inner class DiscountViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_title_discount)
        val priceView: TextView = view.findViewById(R.id.tx_price_discount)
        val cardView: MaterialCardView = view.findViewById(R.id.cardview_coupon)
        val crossView: ImageView = view.findViewById(R.id.imv_cross)
    }

    private class DiscountsObservable(
            initialValue: List<Discount>,
            private val adapter: RecyclerView.Adapter<*>
    ) : ObservableProperty<List<Discount>>(initialValue) {

        override fun afterChange(
                property: KProperty<*>,
                oldValue: List<Discount>,
                newValue: List<Discount>
        ) {
            // Computes the diff synchronously on the assigning thread, then dispatches it as
            // insert, remove, move and change calls.
            DiffUtil.calculateDiff(DiscountsDiffCallback(oldValue, newValue))
                    .dispatchUpdatesTo(adapter)
        }

        private class DiscountsDiffCallback(
                private val oldList: List<Discount>,
                private val newList: List<Discount>
        ) : DiffUtil.Callback() {
            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = newList.size

            /**
             * Items are matched by couponCode and their contents compared with equals. An entry
             * that keeps its couponCode but no longer equals its old value is rebound in place,
             * not removed and re-inserted.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    oldList[oldItemPosition].couponCode == newList[newItemPosition].couponCode

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
