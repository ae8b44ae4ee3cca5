/*
 * Fills RecyclerView rows from the results of a nullable search response, with a grid or a list
 * row layout chosen by layoutMode. Each bind writes the result's name, its variant count, a "from"
 * price taken from the first article, a rating, a review count and a heart icon. The heart is full
 * only when the row's product id is among the user's saved product ids. Row taps report the result
 * with a 1-based position to the ClickListener. Heart taps report the product id with the 0-based
 * bind position, play a bounce animation and re-check saved state when it ends, so the icon
 * changes only if savedProductIds is updated by then.
 */
package search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.bitiba.R
import app.core.UserSettings
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.calvazo.CalvazoResponse
import de.belvevel.lib.api.model.calvazo.Result

class SearchResultAdapter(
    private val layoutMode: Int,
    private val response: CalvazoResponse?,
    private val clickListener: ClickListener,
    private val customerSettingsController: UserSettings,
    private val context: Context,
    private val contextConfig: ContextConfig
) : RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder>() {

    interface ClickListener {
        /**
         * position is the 0-based position captured when the row was bound; shopIdentifier is the
         * holder's normalized product id and may be null.
         */
        fun onWishListToggled(shopIdentifier: String?, position: Int)
        /**
         * position arrives 1-based, e.g. the first row reports 1; result is null when the response
         * or its result list is null.
         */
        fun onResultClicked(result: Result?, position: Int)
    }

    /**
     * Looks up each row view once per holder; productId is rewritten on every bind and read by
     * updateWishListIcon.
     */
    inner class ResultViewHolder(view: View, clickListener: ClickListener) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)

        val descriptionView: TextView = view.findViewById(R.id.description)

        val productImageView: ImageView = view.findViewById(R.id.product_image)

        val wishListButton: ImageView = view.findViewById(R.id.wish_list_button)

        val ratingBar : RatingBar = view.findViewById(R.id.ratingbar)

        val ratingCountView: TextView = view.findViewById(R.id.amount_of_ratings)

        val priceView: TextView = view.findViewById(R.id.price)

        /**
         * Set in bindResult after a round trip through Int, e.g. "0042" becomes "42"; null when
         * the result has no shop identifier.
         */
        var productId: String? = null

        init {
            view.setOnClickListener {
                // Read at click time rather than at bind time, so a tap follows the row's current
                // position; NO_POSITION means the row has no current adapter position, and the tap
                // is dropped.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                clickListener.onResultClicked(
                        this@SearchResultAdapter.response?.results?.get(position),
                        position + 1
                )
            }
        }
    }

    /**
     * Shows the full heart only when productId is non-empty and parses to an Int found in
     * savedProductIds; a null, empty or non-numeric id shows the empty heart, the last case
     * through the NumberFormatException catch.
     */
    private fun updateWishListIcon(holder: ResultViewHolder) {
        try {
            val shopIdentifier = holder.productId
            if (shopIdentifier != null && shopIdentifier.isNotEmpty() &&
                customerSettingsController.savedProductIds.contains(shopIdentifier.toInt())) {
                holder.wishListButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.heart_full_mid, null))
            } else {
                holder.wishListButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.heart_mid, null))
            }
        } catch (e : NumberFormatException) {
            holder.wishListButton.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.heart_mid, null))
        }
    }

    /**
     * Holders are recycled, so description, price, rating and count are written on both their
     * present and absent branches to clear the previous row's values.
     */
    private fun bindResult(holder: ResultViewHolder, position: Int) {
        val result = response?.results?.get(position)
        result?.let {r ->
            holder.productId = r.shop_identifier?.let {i ->
                i.toInt().toString()
            }
            holder.title.text = r.name

            holder.productImageView.run {
                // The "{position}" token in the string resource is replaced with the 1-based
                // position, e.g. row 0 is announced as 1.
                contentDescription = this@SearchResultAdapter.context.resources.getString(R.string.search_product_image_accessibility_description)
                    .replace("{position}", (position+1).toString())
                // The placeholder is set before Glide starts loading, so a recycled row does not
                // show the previous product's image in the meantime.
                setImageResource(R.drawable.product_placeholder)
            }

            val size = r.articles?.size
            if (size != null && size > 0) {
                // size is passed twice, once to pick the plural form and once as the format
                // argument, e.g. 3 articles picks the form for 3 and fills in 3.
                val artVariants = context.resources.getQuantityString(R.plurals.search_results_number_of_variants, size,size)
                holder.descriptionView.text = artVariants

                // The price comes only from the first article, prefixed with the "from" label and
                // formatted by the configured currency.
                holder.priceView.text = "${context.getString(R.string.variant_price_from)} ${contextConfig.currency.format(r.articles?.get(0)?.price.toString())}"
            } else {
                holder.descriptionView.text = ""
                holder.priceView.text = ""
            }

            r.product_review_average?.let {ra ->
                holder.ratingBar.rating = ra.toInt().toFloat()
            } ?: run {
                holder.ratingBar.rating = 0f
            }

            r.product_review_count?.let {rc ->
                holder.ratingCountView.text = rc.toInt().toString()
                holder.ratingBar.visibility = View.VISIBLE
            } ?: run {
                holder.ratingCountView.text = ""
            }

            updateWishListIcon(holder)

            // The listener captures this bind's position and holder; when the animation ends,
            // updateWishListIcon runs again so the icon follows whatever the toggle callback
            // saved.
            holder.wishListButton.setOnClickListener {
                clickListener.onWishListToggled(holder.productId, position)
                val anim = AnimationUtils.loadAnimation(context, R.anim.bounce_size)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) =
                        updateWishListIcon(holder)

                    override fun onAnimationStart(animation: Animation) {}
                })
                holder.wishListButton.startAnimation(anim)
            }

            val options = RequestOptions()
                .placeholder(R.drawable.product_placeholder)
                .centerCrop()

            // Glide replaces the placeholder with the result's picture, center-cropped, and shows
            // the same placeholder while loading.
            Glide.with(context).load(r.picture).apply(options).into(holder.productImageView)
        }
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        bindResult(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // layoutMode 0 selects the grid row layout; any other value selects the list layout.
        val searchResultView = if (layoutMode == 0) {
            inflater.inflate(R.layout.grid_item_search_result, parent, false)
        } else {
            inflater.inflate(R.layout.list_item_search_result, parent, false)
        }
        return ResultViewHolder(searchResultView, clickListener)
    }

    override fun getItemCount(): Int {
      // Returns 0 when either the response or its result list is null.
      return response?.results?.size ?: 0
    }
}
