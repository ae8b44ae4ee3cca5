/*
 * Shows a dialog fragment whose root view is inflated as a SoldaTraView and, once that view
 * exists, renders one category into it through a SoldaTraPresenter. The expected order is
 * newInstance, then setCategory, then the framework's view lifecycle, because the presenter is
 * only created in onViewCreated. The fragment passes itself as the view's action listener, so
 * subcategory taps come back here and open their URL in a web activity.
 */
package app.soldatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.BaseDialogFragment
import de.bitiba.R
import de.belvevel.lib.api.model.magazine.Category
import de.belvevel.lib.presentation.base.BaseWebActivity
import de.belvevel.lib.presentation.magazine.subcategories.SoldaTraView

/**
 * setCategory must be called before onViewCreated runs; reading an unset lateinit category throws.
 */
class SoldaTraFragment : BaseDialogFragment(), SoldaTraView.ActionListener {

    private lateinit var category: Category
    /**
     * Assigned in createView, which runs from onCreateView, so it is set before onViewCreated
     * reads it.
     */
    private lateinit var soldaTraView: SoldaTraView

    companion object {
        fun newInstance() = SoldaTraFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            createView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        soldaTraView.setupGrid()
        // Without a category the grid is still set up, but no presenter renders anything and no
        // action listener is attached, so taps reach nothing.
        if (!::category.isInitialized) return
        SoldaTraPresenter(requireContext(), category, soldaTraView, this)
                .render()
    }

    fun setCategory(category: Category) {
        this.category = category
    }

    override fun onSubcategoryClicked(subcategoryUrl: String) {
        BaseWebActivity.launch(context, subcategoryUrl)
    }

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The layout's root must be a SoldaTraView, or this cast throws
        // ClassCastException.
        soldaTraView = inflater.inflate(R.layout.fragment_magazine_subcategories, container, false)
                as SoldaTraView
        return soldaTraView
    }
}
