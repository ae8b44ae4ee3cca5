/*
 * Binds a list of product detail models to rows that show a rating, a review count and the first
 * product picture. A click reports that row's product to a listener. The holder looks up its views
 * by id and keeps each one nullable, so the bind code skips any view the layout lacks.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources2.ResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.pdp.detail.Product
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel

class CartItemAdapter(
    private val cartItems: List<ProductDetailModel>,
    val listener: CartItemListener
) : RecyclerView.Adapter<CartItemAdapter.CartViewHolder>() {

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val productDetailModel = cartItems[position]
        holder.ratingBar?.rating = productDetailModel.feedbackAggregate.averageRating
        // toInt() truncates the total, so a total of 12.0 shows as "(12)".
        holder.reviewCount?.text =
            "(" + productDetailModel.feedbackAggregate.numberOfReviews.total.toInt() + ")"
        // Without pictures no load starts, the placeholder is not applied and a recycled row's image
        // is cleared.
        if (productDetailModel.product.pictures.isNotEmpty()) {
            // Glide.with(view) ties the request to the lifecycle of the view's host.
            holder.productImage?.let {
                Glide
                    .with(it)
                    .load(productDetailModel.product.pictures[0].detail)
                    .apply(
                        RequestOptions()
                            .placeholder(
                                R.drawable.img_placeholder
                            )
                    )
                    .into(it)
            }
        } else {
            holder.productImage?.let { Glide.with(it).clear(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder {
        val v: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cart_item_home_page, parent, false)
        return CartViewHolder(v)
    }

    override fun getItemCount(): Int {
        return cartItems.size
    }

    /**
     * Each position gets its own view type. RecyclerView pools holders by type, so a holder is
     * only reused at the same position. onCreateViewHolder ignores the type, and every row
     * inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class CartViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val ratingBar: RatingBar?
        val reviewCount: TextView?
        val productImage: ImageView?
        override fun onClick(view: View) {
            val position = layoutPosition
            // layoutPosition is NO_POSITION while the row is not laid out. Returning here avoids
            // indexing cartItems with -1.
            if (position == RecyclerView.NO_POSITION) return
            listener.onProductClick(view, cartItems[position].product)
        }

        init {
            // findViewById returns null when the inflated layout has no view with this id, so the
            // fields stay nullable.
            ratingBar = itemView.findViewById(ResourceIds.ratingBar)
            reviewCount = itemView.findViewById(ResourceIds.reviewCount)
            productImage = itemView.findViewById(ResourceIds.productImage)
            itemView.setOnClickListener(this)
        }
    }

    interface CartItemListener {
        fun onProductClick(view: View, product: Product)
    }
}
