package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adobe.marketing.mobile.MobileCore
import app.media.UrlUtil
import app.core.ActivityStateChecker
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.bitiba.R
import de.belvevel.lib.api.model.contentful.BannerModel
import de.belvevel.lib.api.model.contentful.Slide

/**
 * BannerCarouselAdapter
 * @param context Context
 * @param bannerModel BannerModel
 * @param listener BannerListener
 *
 * This class is used to bind data into the recycler view components
 */
class BannerCarouselAdapter(
    private val context: Context,
    bannerModel: BannerModel,
    private val listener: BannerListener
) :
    RecyclerView.Adapter<BannerCarouselAdapter.BannerViewHolder>() {
    // only slides that have a mobile image are shown
    private var slides: List<Slide> = bannerModel.slides.filter { it.mobileImage != null }

    private fun notifyCarouselScrolled(manager: LinearLayoutManager) {
        listener.onCarouselScrolled(manager)
    }

    /**
     * This method will bind data into recycler view components
     *
     * @param holder BannerViewHolder RecyclerView ViewHolder
     * @param position Int position of the item on list
     */
    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Positions index the filtered list, so slides without a mobile image never reach here.
        val slide = slides[position]
        holder.bannerImage.contentDescription = slide.mobileImageAltText
        // Glide throws when starting a load for a destroyed activity, so the load is skipped then;
        // the alt text is still set.
        if (ActivityStateChecker.isContextAlive(context)) {
            Glide
                .with(context)
                .load(UrlUtil.ensureHttps(slide.mobileImage))
                .apply(
                    RequestOptions()
                        .placeholder(
                            R.drawable.img_placeholder
                        )
                )
                .into(holder.bannerImage)
        }
    }

    /**
     * This method will inflate layout for data view by using ViewHolder pattern
     *
     * @param parent ViewGroup
     * @param i Int
     * @return BannerViewHolder Recycler view ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.home_item_banner_carousel,
                parent,
                false
            )
        return BannerViewHolder(view)
    }

    /**
     * This method will return list size of recycler view containing data
     *
     * @return Int
     */
    override fun getItemCount(): Int {
        return slides.size
    }

    /**
     * Registers a scroll listener that reports the carousel's layout manager to the listener
     * whenever scrolling comes to rest.
     *
     * @param recyclerView RecyclerView
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast throws unless the carousel's layout manager is a LinearLayoutManager.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        // itemCount is read once at attach time, so with no slides no scroll listener is ever
        // registered.
        if (itemCount > 0) {
            recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Reports only when scrolling comes to rest, once per settle, not on every
                        // scroll frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            notifyCarouselScrolled(linearLayoutManager)
                        }
                    }
                }
            )
        }
    }

    /**
     * ViewHolder that holds the binding of [BannerViewHolder]
     *
     * @param itemView View
     * @constructor
     */
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val bannerImage: ImageView

        /**
         * This method will handle the click event on the RecyclerView item (this includes the entire
         * item inside the recycler view)
         */
        override fun onClick(view: View) {
            // layoutPosition indexes the filtered slides, not bannerModel.slides.
            val position = layoutPosition
            if (position == RecyclerView.NO_POSITION) return
            val slide = slides[position]
            listener.onSlideSelected(slide)
            // Slides whose analyticsId is "na" are still passed to the listener but not sent to
            // MobileCore.
            if (slide.analyticsId != "na") {
                val map = HashMap<String, String>()
                map["banner.id"] = slide.analyticsId
                // Position is reported 1-based: the first slide is "1".
                map["banner.position"] = "${position + 1}"
                MobileCore.trackAction("app.banner.click", map)
            }
        }

        init {
            itemView.setOnClickListener(this)
            bannerImage = itemView.findViewById(R.id.image_view)
        }
    }

    interface BannerListener {
        fun onSlideSelected(slide: Slide)
        fun onCarouselScrolled(manager: LinearLayoutManager)
    }
}
