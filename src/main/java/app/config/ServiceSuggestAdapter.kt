/*
 * Shows service (page) suggestions in a RecyclerView, one text row per child showing its display
 * value. A row click passes the child, its position and the same display value to the optional
 * listener.
 */
package app.config

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.bitiba.R
import de.belvevel.lib.api.model.calvazo.Children

class ServiceSuggestAdapter(private val suggestedServiceChildren: List<Children>, private val clickListener: OnServiceClickListener?)
    : RecyclerView.Adapter<ServiceSuggestAdapter.ServiceViewHolder>() {

    interface OnServiceClickListener {
        fun onServiceClick(child: Children?, position: Int, display: String?)
    }

    class ServiceViewHolder(suggestServiceView: View) : RecyclerView.ViewHolder(suggestServiceView) {
        /**
         * The title is nullable, so a row layout without services_title is bound without text.
         */
        val title: TextView? = suggestServiceView.findViewById(R.id.services_title)
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        if (holder.title != null) {
            // Only the text is skipped when the title view is absent. The click listener below is
            // still set.
            holder.title.text = suggestedServiceChildren[position].display
        }
        holder.itemView.setOnClickListener {
            // The bound position and display are captured at bind time. A null listener makes the
            // click a no-op.
            clickListener?.onServiceClick(suggestedServiceChildren[position], position, suggestedServiceChildren[position].display)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself.
        val suggestServiceView = inflater.inflate(R.layout.list_item_auto_suggest_service, parent , false)
        return ServiceViewHolder(suggestServiceView)
    }

    override fun getItemCount(): Int {
        return suggestedServiceChildren.size
    }
}
