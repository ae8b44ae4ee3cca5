/*
 * ArrayAdapter over a fixed PetModel list that renders the closed spinner view and its drop-down
 * rows as the model's translation in a single text color. Item lookups and counts read the given
 * list directly, and each item id is simply its position.
 */
package app.petprofile2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import de.bitiba.R
import de.belvevel.lib.api.model.petprofile.PetModel

class PetModelAdapter(context: Context, resource: Int, private val items: List<PetModel>) :
    ArrayAdapter<PetModel>(context, resource, items) {

    override fun getItem(position: Int): PetModel {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The framework recycles and returns the row view, so the resource layout must have a
        // TextView as its root for this cast. The text and color are then overwritten.
        val view = super.getDropDownView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.app_black_medium))
        view.text = items[position].translation
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.setTextColor(context.resources.getColor(R.color.app_black_medium))
        view.text = items[position].translation
        return view
    }
}
