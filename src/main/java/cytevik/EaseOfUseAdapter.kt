/*
 * Shows the ratings "1" to "5" as a single-choice list. onBindViewHolder styles the item at
 * selectedIndex with a green circle and white text, styles every other item with a grey outline,
 * and attaches a click handler that captures the item's position. A click stores that position,
 * redraws every item through notifyDataSetChanged so the old highlight clears, and then passes the
 * item's label to the EaseOfUseListener.
 */
package cytevik

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R

class EaseOfUseAdapter(val listener: EaseOfUseAdapter.EaseOfUseListener)
  : RecyclerView.Adapter<EaseOfUseAdapter.EaseOfUseViewHolder>() {

  private val items = arrayListOf("1", "2", "3", "4", "5")
  // position of the highlighted rating, -1 while none is chosen
  var selectedIndex = -1

  interface EaseOfUseListener {
    fun onEaseOfUseSelected(easeOfUse: String)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EaseOfUseViewHolder {
    val itemView = LayoutInflater
        .from(parent.context)
        .inflate(R.layout.item_in_app_feedback_ease_of_use, parent, false)
    return EaseOfUseViewHolder(itemView)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: EaseOfUseViewHolder, position: Int) {
    val item = items[position]
    holder.textView?.also {
      it.text = item
      it.context?.also { context ->
        if (selectedIndex == position) {
          it.background = ContextCompat.getDrawable(context, R.drawable.circle_cart_green_bg)
          it.setTextColor(context.getColor(R.color.white))
        } else {
          it.background = ContextCompat.getDrawable(context, R.drawable.circle_grey_outline_bg)
          it.setTextColor(context.getColor(R.color.app_grey_dark))
        }
      }
    }
    // The handler is replaced on every bind and captures that bind's position and item. For
    // example, tapping the third item sets selectedIndex to 2 and reports "3".
    holder.itemView.setOnClickListener {
      onItemClicked(position, item, it)
    }
  }

  private fun onItemClicked(position: Int, item: String, view: View?) {
    this.selectedIndex = position;
    notifyDataSetChanged();
    listener.onEaseOfUseSelected(item)
  }

  class EaseOfUseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The field is null if the layout lacks this id. In that case text and styling are skipped,
     * but clicks still register.
     */
    val textView: TextView? = view.findViewById(R.id.tv_ease_of_use_item)
  }
}
