/*
 * Lists each TitleAndPath as one text row and reports taps to an OnItemClickListener with the
 * tapped view and its option. There is a single layout and view type. Each holder registers itself
 * as its row's click listener when created and looks up the option by position only at tap time,
 * so it always reads the row's current option.
 */
package app.telvovik

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.model.TitleAndPath

class TelvoVikAdapter(private val options: List<TitleAndPath>,
                       val listener: OnItemClickListener) : RecyclerView.Adapter<TelvoVikAdapter.TelvoVikViewHolder>() {

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TelvoVikViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val layout = layoutInflater.inflate(R.layout.item_telvovik, parent, false)
        return TelvoVikViewHolder(layout)
    }

    override fun onBindViewHolder(holder: TelvoVikViewHolder, position: Int) {
        val option = options[position]
        holder.titleView.text = option.title
    }

    inner class TelvoVikViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.tv_name)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // layoutPosition is the row's position as of the last layout pass; NO_POSITION is
            // skipped so options is never indexed with -1.
            val position = layoutPosition
            if (position == RecyclerView.NO_POSITION) return
            listener.onItemClick(v, options[position])
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, option: TitleAndPath)
    }
}
