/*
 * Lists level-three categories by title and, on a tap, hands the listener that row's title
 * together with the keyword given at construction. The keyword is the same for every row; only the
 * category differs.
 */
package app.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.api.model.dalsarex.Children

class CategorySearchAdapter(
            private val levelThreeCategories: List<Children>,
            private val listener: OnChildCategorySelectedListener,
            private val keyword: String?) : RecyclerView.Adapter<CategorySearchAdapter.ChildCategoryViewHolder>() {

    /**
     * keyword is null whenever the adapter was built without one.
     */
    interface OnChildCategorySelectedListener {
        fun onChildCategorySelected(category: String?, keyword: String?)
    }

    override fun onBindViewHolder(holder: ChildCategoryViewHolder, position: Int) {
        val item = levelThreeCategories[position]
        holder.nameView?.text = item.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildCategoryViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_level_three_category_search_view, parent, false)
        return ChildCategoryViewHolder(v)
    }

    override fun getItemCount(): Int = levelThreeCategories.size

    inner class ChildCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        val nameView: TextView? = itemView.findViewById(R.id.tv_category_name)

        override fun onClick(view: View) {
            // getOrNull yields null for NO_POSITION (-1) or an index past the end, so a tap on a
            // holder that is not laid out does nothing instead of throwing.
            val item = levelThreeCategories.getOrNull(layoutPosition)
            item?.let { listener.onChildCategorySelected(item.title, keyword) }
        }
    }
}
