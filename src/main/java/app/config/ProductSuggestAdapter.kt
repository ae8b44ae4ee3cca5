/*
 * Shows product suggestions in a RecyclerView. Each row shows the product name, with highlighting
 * applied through TextHighlighter in colorCode and rendered as HTML, plus a circle-cropped image
 * loaded with Glide. A row click passes the child, its name, its position and its shop_identifier
 * to the optional listener. With a null listener, clicks do nothing.
 */
package app.config

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.Glide

import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Children

import app.ui.TextHighlighter

class ProductSuggestAdapter(private val suggestedProductChildren: List<Children>, private val colorCode: String, private val clickListener: OnProductClickListener?, query: String)
    : RecyclerView.Adapter<ProductSuggestAdapter.ProductViewHolder>() {

    interface OnProductClickListener {
        fun onProductClick(child: Children?, query: String?, position: Int, id: Int?)
    }

    /**
     * Views are looked up once per holder, so binding only sets content.
     */
    class ProductViewHolder(suggestProductView: View) : RecyclerView.ViewHolder(suggestProductView) {
        val name: TextView = suggestProductView.findViewById(R.id.product_name)
        val image: ImageView = suggestProductView.findViewById(R.id.product_image)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // The name goes through TextHighlighter and then Html.fromHtml, so the highlighter's
        // markup is rendered rather than shown as text.
        holder.name.text = Html.fromHtml(TextHighlighter.highlight(suggestedProductChildren[position].name, colorCode))
        Glide.with(holder.name.context).load(suggestedProductChildren[position].picture).apply(RequestOptions.circleCropTransform()).into(holder.image)
        holder.itemView.setOnClickListener {
            // The product name fills the listener's query argument and shop_identifier fills id.
            // The position is the one bound here, captured by the lambda.
            clickListener?.onProductClick(suggestedProductChildren[position], suggestedProductChildren[position].name, position, suggestedProductChildren[position].shop_identifier)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val suggestProductView = inflater.inflate(R.layout.list_item_auto_suggest_product, parent , false)
        return ProductViewHolder(suggestProductView)
    }

    override fun getItemCount(): Int {
        return suggestedProductChildren.size
    }

}
