/*
 * Shows auto-suggest results for a search query as up to three vertical lists (categories,
 * products and services), each with its own title, inside one scroll view. The caller pushes data
 * in through the show/set methods. Each of these hides its section when its list is empty and
 * otherwise installs a fresh adapter. The adapters call back into this view, which forwards each
 * click unchanged to the AutoSuggestListener. The listener must be assigned before the first
 * click, and a section whose list is absent from the inflated layout is skipped everywhere.
 */
package de.belvevel.lib.presentation.search.autosuggest

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.belvevel.lib.api.model.calvazo.Children
import app.resources2.ResourceIds
import app.config.ProductSuggestAdapter
import app.config.ServiceSuggestAdapter
import app.config.SuggestedCategoryAdapter

class CalvazoAutoSuggestView(context: Context, attrs: AttributeSet) :
    ScrollView(context, attrs),
    SuggestedCategoryAdapter.OnCategoryClickListener,
    ProductSuggestAdapter.OnProductClickListener,
    ServiceSuggestAdapter.OnServiceClickListener {
    /**
     * Receives every forwarded suggestion click; being lateinit, a click that arrives before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var listener: AutoSuggestListener

    /**
     * Implemented by the host to react to a chosen suggestion; position, query and the other
     * values come straight from the adapter callback that fired.
     */
    interface AutoSuggestListener {
        fun onProductSuggestionSelected(
            suggestedProduct: Children?,
            query: String?,
            position: Int,
            allProductsCount: Int?
        )

        fun onCategorySuggestionSelected(
            suggestedCatetegory: Children?,
            position: Int,
            query: String?,
            catetegoryName: String?
        )

        fun onServiceSuggestionSelected(
            suggestedService: Children?,
            position: Int,
            query: String?
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child views exist only once inflation has finished, so the lists can first be looked up
        // here.
        setupRecyclerViews()
    }

    private fun setupRecyclerViews() {
        // The nullable lookups let a layout leave out any of the three lists; each list that is
        // present gets a vertical, non-reversed layout manager.
        findViewById<RecyclerView?>(ResourceIds.suggestedCategoriesList)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView?>(ResourceIds.suggestedProductsList)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView?>(ResourceIds.suggestedServicesList)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onProductClick(
        suggestedProduct: Children?,
        query: String?,
        position: Int,
        allProductsCount: Int?
    ) {
        listener.onProductSuggestionSelected(suggestedProduct, query, position, allProductsCount)
    }

    /**
     * Category adapter callback; its non-null item is widened to the nullable type the listener
     * takes, and the argument order is kept as the listener expects.
     */
    override fun onSuggestionSelected(
        nameAndBreadCrumb: Children,
        position: Int,
        query: String?,
        categoryName: String?
    ) {
        listener.onCategorySuggestionSelected(nameAndBreadCrumb, position, query, categoryName)
    }

    override fun onServiceClick(nameAndBreadCrumb: Children?, position: Int, query: String?) {
        listener.onServiceSuggestionSelected(nameAndBreadCrumb, position, query)
    }

    fun showSuggestedCategories(
        suggestedCategoriesChildren: List<Children>,
        query: String,
        highlightColor: String
    ) {
        // A layout without the category list ignores the call; when the list exists, its title
        // TextView is looked up as non-null, so the two must appear together in the layout.
        if (findViewById<RecyclerView?>(ResourceIds.suggestedCategoriesList) != null) {
            if (!suggestedCategoriesChildren.isEmpty()) {
                findViewById<TextView>(ResourceIds.suggestedCategoriesTitle).visibility = View.VISIBLE
                findViewById<RecyclerView>(ResourceIds.suggestedCategoriesList).visibility = View.VISIBLE
                // A new adapter replaces any earlier one on each call, so the list shows only the
                // latest results; this adapter takes the listener before highlightColor.
                findViewById<RecyclerView>(ResourceIds.suggestedCategoriesList).adapter =
                    SuggestedCategoryAdapter(
                        suggestedCategoriesChildren,
                        this,
                        highlightColor,
                        query
                    )
            } else {
                // An empty result hides both title and list with GONE so the section takes no
                // space. For example, a query with no category hits leaves only the product and
                // service sections visible.
                findViewById<TextView>(ResourceIds.suggestedCategoriesTitle).visibility = View.GONE
                findViewById<RecyclerView>(ResourceIds.suggestedCategoriesList).visibility = View.GONE
            }
        }
    }

    fun showSuggestedProducts(
        suggestedProductChildren: List<Children>,
        query: String,
        highlightColor: String
    ) {
        if (findViewById<RecyclerView?>(ResourceIds.suggestedProductsList) != null) {
            if (!suggestedProductChildren.isEmpty()) {
                findViewById<TextView>(ResourceIds.suggestedProductsTitle).visibility = View.VISIBLE
                findViewById<RecyclerView>(ResourceIds.suggestedProductsList).visibility = View.VISIBLE
                // Unlike the category adapter, highlightColor comes before the listener here.
                findViewById<RecyclerView>(ResourceIds.suggestedProductsList).adapter =
                    ProductSuggestAdapter(
                        suggestedProductChildren,
                        highlightColor,
                        this,
                        query
                    )
            } else {
                findViewById<TextView>(ResourceIds.suggestedProductsTitle).visibility = View.GONE
                findViewById<RecyclerView>(ResourceIds.suggestedProductsList).visibility = View.GONE
            }
        }
    }

    /**
     * Services get neither the query nor a highlight colour; otherwise the same hide-on-empty rule
     * as the other sections applies.
     */
    fun setCalvazoAutoSuggestServices(suggestedServiceChildren: List<Children>) {
        if (findViewById<RecyclerView?>(ResourceIds.suggestedServicesList) != null) {
            if (!suggestedServiceChildren.isEmpty()) {
                findViewById<TextView>(ResourceIds.suggestedServicesTitle).visibility = View.VISIBLE
                findViewById<RecyclerView>(ResourceIds.suggestedServicesList).visibility = View.VISIBLE
                findViewById<RecyclerView>(ResourceIds.suggestedServicesList).adapter = ServiceSuggestAdapter(
                    suggestedServiceChildren, this
                )
            } else {
                findViewById<TextView>(ResourceIds.suggestedServicesTitle).visibility = View.GONE
                findViewById<RecyclerView>(ResourceIds.suggestedServicesList).visibility = View.GONE
            }
        }
    }
}
