/*
 * The entry set is copied into a list once, so a position indexes the pages in the set's iteration
 * order. Binding sets the drawable and string resources by id, with no loading or formatting.
 */
package app.petprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R

/**
 * Pages of a picture and a text, one per entry (drawable resource -> string resource), in the
 * order of the entries.
 */
class UspAdapter(pages: Set<Map.Entry<Int, Int>>) : RecyclerView.Adapter<UspAdapter.UspViewHolder>() {

    /**
     * A list gives access by position; later changes to the passed set are not seen by the
     * adapter.
     */
    private val pages = pages.toList()

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UspViewHolder =
        UspViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pet_usp, parent, false))

    override fun onBindViewHolder(holder: UspViewHolder, position: Int) {
        // Destructuring the Map.Entry yields the key (drawable) first, then the value (string).
        val (imageRes, textRes) = pages[position]
        holder.image.setImageResource(imageRes)
        holder.text.setText(textRes)
    }

    class UspViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_usp_image)
        val text: TextView = view.findViewById(R.id.tv_usp_text)
    }
}
