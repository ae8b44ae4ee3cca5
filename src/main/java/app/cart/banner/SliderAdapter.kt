package app.cart.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import de.bitiba.R

/**
 * Adapter class for displaying slider items in a ViewPager2 slider.
 * Handles infinite scrolling by duplicating the list of items.
 * @param viewPager The ViewPager2 instance where the sliders are displayed.
 * @param items The list of slider items to display.
 */
class SliderAdapter(private val viewPager: ViewPager2,
                    private val items: ArrayList<SliderItemNativeCart>
) : RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {


    /**
     * This appends the list to itself, doubling it: 3 items become 6, then 12. The whole pager is
     * then rebound.
     */
    private val scrollRunnable = Runnable {
        items.addAll(items)
        notifyDataSetChanged()
    }


    /**
     * ViewHolder class for binding views of each slider item.
     * Contains image, title, subtitle, and card views.
     * @param view The root view of the item layout.
     */
    inner class SliderViewHolder(private var view: View): RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image_slider)
        val title: TextView = view.findViewById(R.id.txt_title_animation_native_cart)
        val subtitle: TextView = view.findViewById(R.id.txt_subtitle_animation_native_cart)
        val card: CardView = view.findViewById(R.id.cardview_item_animation)

    }

    /**
     * Binds data to the views in the given ViewHolder based on the slider item.
     * @param holder The ViewHolder to bind the data to.
     * @param position The position of the item being bound.
     */
    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
        val item = items[position]
        // This mirrors the card around its vertical axis on every bind.
        holder.card.rotationY = 180f
        holder.image.setImageResource(item.img)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle

        // minimumOrder takes precedence over deliveryDate when both are set.
        if (item.minimumOrder) {
            holder.title.setTextColor(ContextCompat.getColor(viewPager.context, R.color.app_red_medium))
        } else if (item.deliveryDate) {
            holder.title.setTextColor(ContextCompat.getColor(viewPager.context, R.color.app_blue_medium))
        } else {
            // Default color
            holder.title.setTextColor(ContextCompat.getColor(viewPager.context, R.color.app_primary_medium))
        }

        // Handle infinite scrolling by expanding the list if near the end.
        if (position == items.size - 2) {
            // Growth is posted instead of done here because the adapter must not change during a
            // bind pass. With 4 items, binding position 2 grows the list to 8. A single item never
            // matches, since size - 2 is -1.
            viewPager.post(scrollRunnable)
        }

    }

    /**
     * Inflates the layout for a new slider item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
       return  SliderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.slider_item,
                parent,
                false
            )
        )
    }

    /**
     * Returns the total number of items in the slider.
     */
    override fun getItemCount(): Int {
        // The count grows each time scrollRunnable doubles the list.
        return items.size
    }
}
