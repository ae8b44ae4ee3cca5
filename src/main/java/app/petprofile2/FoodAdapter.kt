/*
 * Shows each PetModel's translation as one row of a RecyclerView and reports the tapped model to
 * the OnFoodClickListener. Rows are inflated from view_selected_item. Each holder registers itself
 * as the click listener when it is created, and on a tap it maps its layout position back into
 * foodList.
 */
package app.petprofile2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.PetModel

class FoodAdapter(
    val foodList: List<PetModel>,
    val listener: OnFoodClickListener
) : RecyclerView.Adapter<FoodAdapter.FoodViewHolder>() {

    interface OnFoodClickListener {
        fun onFoodSelected(foodModel: PetModel)
    }

    override fun onBindViewHolder(holder: FoodViewHolder, position: Int) {
        // If the row layout has no tv_selectedItem view, textView is null and the row keeps its
        // inflated text.
        holder.textView?.let {
            it.text = foodList[position].translation
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.view_selected_item, parent, false)
        return FoodViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return foodList.size
    }

    inner class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val textView: TextView? = itemView.findViewById<TextView>(R.id.tv_selectedItem)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val position = layoutPosition
            // Ignores clicks that arrive while the holder has no layout position, because
            // NO_POSITION (-1) would be an invalid index into foodList.
            if (position == RecyclerView.NO_POSITION) return
            listener.onFoodSelected(foodList[position])
        }
    }
}
