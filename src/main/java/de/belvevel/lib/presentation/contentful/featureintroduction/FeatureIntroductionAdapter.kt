/*
 * Shows each feature introduction as a page inside a given RecyclerView, with a title, a
 * description and an image loaded through Glide. Assigning the feature list runs a DiffUtil pass
 * between the old and new lists and dispatches the resulting changes, so the adapter is driven
 * only by setting that property. Each bound page also attaches its own page indicator to the same
 * RecyclerView.
 */
package de.belvevel.lib.presentation.contentful.featureintroduction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.bitiba.R

import app.media.UrlUtil

import kotlin.properties.Delegates

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class FeatureIntroductionAdapter(private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<FeatureIntroductionAdapter.FeatureIntroductionViewHolder>() {

    /**
     * Items count as the same when their titles match, so two features with one title, or two with
     * null titles, are treated as one item moving or changing. Contents are compared across every
     * data class field.
     */
    var feature: List<FeatureIntroductionContentManager.FeatureIntroduction> by Delegates.observable(emptyList()) { _, oldList, newList ->
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size
            override fun getNewListSize(): Int = newList.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].title == newList[newItemPosition].title

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition] == newList[newItemPosition]
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = feature.size

    override fun onBindViewHolder(holder: FeatureIntroductionViewHolder, position: Int) {

        val features = feature[position]
        holder.title.text = features.title
        holder.subtitle.text = features.description
        // This runs again on every bind, since each page view holds its own indicator tied to the
        // outer list.
        holder.pageIndicator.attachToRecyclerView(recyclerView)
        Glide.with(holder.view.context)
            .load(UrlUtil.ensureHttps(features.image?.url()))
            .into(holder.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureIntroductionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_feature_introduction, parent, false)
        return FeatureIntroductionViewHolder(view)
    }

    inner class FeatureIntroductionViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_image_feature)
        var title: TextView = view.findViewById(R.id.tx_feature_title)
        val subtitle: TextView = view.findViewById(R.id.tx_feature_subtitle)
        val pageIndicator: ScrollingPagerIndicator = view.findViewById(R.id.page_indicator_feature)

    }
}
