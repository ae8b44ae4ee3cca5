/*
 * Inflates the category screen, sets up its two-column grid and, on showCategories, installs a
 * CategoryAdapter with itself as the click listener. It passes category clicks on to its own
 * Listener without the clicked View. It also reports each header entry whose type is "OFFERS"
 * through onOffersFound.
 */
package dalsarex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.bitiba.R
import de.belvevel.lib.api.model.contextapi.ContextConfig
import de.belvevel.lib.api.model.dalsarex.DalsaRexModel

class LevelTwoView(inflater: LayoutInflater, container: ViewGroup, private val listener: Listener, private val contextConfig: ContextConfig) : CategoryAdapter.OnCategoryClickListener {
    val view: View
    private val recyclerView: RecyclerView

    interface Listener {
        fun onCategoryClick(path: String, animalType: String?, title: String)
        fun onOffersFound(path: String)
    }

    init {
        view = inflater.inflate(R.layout.fragment_level_two, container, false)
        recyclerView = view.findViewById(R.id.rv_level_two)
        setupRecyclerView()
    }

    override fun onCategoryClick(
        v: View,
        path: String,
        animalType: String?,
        title: String
    ) {
        listener.onCategoryClick(path, animalType, title)
    }

    fun hasItems(): Boolean {
        // The adapter is null until showCategories sets one; after that the count is at least 2.
        return recyclerView.adapter?.itemCount?.let {
            it > 0
        } ?: false
    }

    fun setupRecyclerView() = with(recyclerView) {
        // The number of Columns
        layoutManager = GridLayoutManager(context, 2)
        itemAnimator = DefaultItemAnimator()
        isNestedScrollingEnabled = false
    }

    fun showCategories(categoriesModel: DalsaRexModel) {
        // Each call replaces the adapter rather than updating the existing one.
        recyclerView.adapter = CategoryAdapter(categoriesModel.header, this, contextConfig)
        for (item in categoriesModel.header) {
            // Each matching entry triggers its own call, so several OFFERS items mean several
            // notifications.
            if (item.type == "OFFERS") {
                listener.onOffersFound(item.path)
            }
        }
    }
}
