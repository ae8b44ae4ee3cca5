/*
 * Inflates the options layout and sets up a vertical, non-animated-by-default RecyclerView in its
 * init block. showOptions attaches a new TelvoVikAdapter with this view as the item click
 * listener. Item taps are turned into OptionClickListener calls that carry only the option,
 * dropping the tapped view.
 */
package app.telvovik

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.model.TitleAndPath

class TelvoVikView(inflater: LayoutInflater, container: ViewGroup,
                    context: Context, private val listener: OptionClickListener)
    : TelvoVikAdapter.OnItemClickListener {

    /**
     * Inflated without attaching to container; the fragment returns this view from onCreateView.
     */
    val view: View = inflater.inflate(R.layout.fragment_telvovik, container, false)

    private val optionsList: RecyclerView = view.findViewById(R.id.telvovik_options_list)

    init {
        optionsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        optionsList.itemAnimator = DefaultItemAnimator()
        // Nested scrolling is off, so the list does not take part in a scrolling parent's nested
        // scroll.
        optionsList.isNestedScrollingEnabled = false
    }

    override fun onItemClick(view: View, option: TitleAndPath) {
        listener.onOptionClicked(option)
    }

    fun showOptions(options: List<TitleAndPath>) {
        // Each call replaces any earlier adapter rather than updating it.
        val optionsAdapter = TelvoVikAdapter(options, this)
        optionsList.adapter = optionsAdapter
    }

    interface OptionClickListener {
        fun onOptionClicked(option: TitleAndPath)
    }
}
