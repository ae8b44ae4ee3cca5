/*
 * Binds wishlist products to list rows showing title, variant count, starting price, rating and
 * first picture, and reports row taps. ProductViewHolder looks up its views once, and
 * onBindViewHolder fills them from productList at the row position. onClick reads the same list by
 * layout position and passes the Product to ProductClickListener.
 */
package app.pet.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.pdp.detail.Product
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel

class WishlistProductAdapter(
    val context: Context,
    val config: ContextConfig,
    val productList: List<ProductDetailModel>,
    val listener: ProductClickListener
) : RecyclerView.Adapter<WishlistProductAdapter.ProductViewHolder>() {
    inner class ProductViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * findViewById gives null when the layout lacks the id, so every use goes through ?.
         */
        val title: TextView? = itemView.findViewById(R.id.title)
        val variants: TextView? = itemView.findViewById(R.id.variants)
        val productImage: ImageView? = itemView.findViewById(R.id.product_image)
        val price: TextView? = itemView.findViewById(R.id.price)
        val amountOfRatings: TextView? = itemView.findViewById(R.id.amount_of_ratings)
        val ratingBar: RatingBar? = itemView.findViewById(R.id.ratingbar)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Taps while the row has no layout position are ignored rather than indexing
            // productList with -1.
            val position = layoutPosition
            if (position == RecyclerView.NO_POSITION) return
            val productItem = productList[position].product
            listener.onProductClick(productItem)
        }
    }

    interface ProductClickListener {
        fun onProductClick(product: Product)
    }
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val productItem = productList[position].product
        val feedback = productList[position].feedbackAggregate

        holder.title?.setText(productItem.title)
        val variantsCount = productItem.articles?.size

        // The variant count and the price are only set when the product has an article list.
        // Otherwise both views are cleared.
        if (variantsCount != null) {
            // Example: three articles select the plural form for 3, with 3 filled in.
            holder.variants?.setText(context.resources.getQuantityString(R.plurals.search_results_number_of_variants, variantsCount, variantsCount))
            val currency = config.currency
            val price = productItem.lowestArticlePrice
            // The text is the "from" string, a space, then the configured currency's formatting of
            // lowestArticlePrice.
            holder.price?.text = context.getString(R.string.variant_price_from) + " " + currency.format(price.toString())
        } else {
            holder.variants?.text = ""
            holder.price?.text = ""
        }
        holder.ratingBar?.rating = feedback.averageRating
        // total must be non-null, or the !! throws. Example: 12 reviews show "(12)"; zero shows an
        // empty label.
        if (feedback.numberOfReviews?.total!! > 0 ){
            holder.amountOfRatings?.text= "(" + feedback.numberOfReviews?.total.toString() + ")"
        }else{
            holder.amountOfRatings?.text= ""
        }
        var options = RequestOptions()
            .placeholder(R.drawable.product_placeholder)
            .centerCrop()
        val productImages = productItem.pictures

        if(productImages.size>0) {
            holder.productImage?.let { it ->
                Glide.with(context)
                    .load(productImages[0].review)
                    .apply(options)
                    .into(it)
            }
        } else {
            // Clearing cancels any load still running for this recycled view, so an earlier
            // product's image cannot replace the placeholder.
            holder.productImage?.let { it ->
                Glide.with(context).clear(it)
                it.setImageResource(R.drawable.product_placeholder)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_wishlist_product, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return productList.size
    }
}
