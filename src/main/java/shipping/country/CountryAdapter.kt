/*
 * Supplies list rows showing each country's name and flag. getView either inflates a new row or
 * reuses a recycled one, and keeps a ViewHolder in the row's tag so the name and flag views are
 * looked up only when a row is first inflated.
 */
package shipping.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import de.bitiba.R

class CountryAdapter(private val context: Context,
                     private val countries: List<CountryModel>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount() = countries.size

    override fun getItem(position: Int): Any = countries[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View?
        lateinit var vh: ViewHolder
        // With no recycled row to reuse, a new one is inflated without attaching it to parent.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_country, parent, false)
            vh = ViewHolder(view)
            view.tag = vh
        } else {
            view = convertView
            // Recycled rows come from the branch above, so their tag holds a ViewHolder.
            vh = view.tag as ViewHolder
        }

        vh.nameView?.text = countries[position].country
        vh.flagView?.background = context.resources.getDrawable(countries[position].image)

        return view!!
    }

    inner class ViewHolder(view: View?) {
        val nameView: TextView? = view?.findViewById(R.id.tvCountry)
        val flagView: ImageView? = view?.findViewById(R.id.ivCountry)
    }
}
