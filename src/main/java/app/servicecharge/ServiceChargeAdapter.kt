/*
 * Feeds a RecyclerView with the articles last passed to setItemList. It inflates one
 * item_service_charge row per article and binds the article's picture, name, variant, quantity and
 * weight into it. Each call to setItemList replaces the whole list and redraws every row.
 */
package app.servicecharge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.bitiba.R
import de.belvevel.lib.api.model.cart.logisticsfees.ArticleDetail
import de.belvevel.lib.api.model.contextapi.ContextConfig
import java.text.NumberFormat
import java.util.Locale

/**
 * The articles a service charge is made of: picture, name, variant, quantity and weight, the weight
 * written in the shop's locale.
 */
class ServiceChargeAdapter(private val context: Context, private val contextConfig: ContextConfig) :
    RecyclerView.Adapter<ServiceChargeAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows show until setItemList is called.
     */
    private var itemList: List<ArticleDetail> = emptyList()

    fun setItemList(itemList: List<ArticleDetail>) {
        this.itemList = itemList
        // Redraws every row, since the adapter keeps no diff of the old and new list.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_service_charge, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val article = itemList[position]
        holder.name.text = article.productName
        holder.variant.text = article.variantText
        holder.quantity.text = "${article.quantity}x"
        // Built from the website's language and region on each bind. For example, a weight of 1.5
        // shows as "1,5 Kg" in a locale with a comma decimal mark and "1.5 Kg" with a dot.
        val locale = Locale(contextConfig.website.language, contextConfig.website.region)
        holder.weight.text = "${NumberFormat.getNumberInstance(locale).format(article.weight)} Kg"
        // The placeholder shows until the picture loads. A recycled row's new load replaces the
        // earlier request for the same ImageView.
        Glide.with(context).load(article.fullPictureUrl).placeholder(R.drawable.product_placeholder).into(holder.image)
    }

    override fun getItemCount(): Int = itemList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, so binding doesn't search the layout again.
         */
        val image: ImageView = view.findViewById(R.id.iv_service_charge_article)
        val name: TextView = view.findViewById(R.id.tv_service_charge_article_name)
        val variant: TextView = view.findViewById(R.id.tv_service_charge_article_variant)
        val quantity: TextView = view.findViewById(R.id.tv_service_charge_article_quantity)
        val weight: TextView = view.findViewById(R.id.tv_service_charge_article_weight)
    }
}
