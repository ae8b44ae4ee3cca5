/*
 * Pushes one category into a SoldaTraView when render is called: the header image, then the
 * category data, then the listener that receives subcategory taps.
 */
package app.soldatra

import android.content.Context
import de.belvevel.lib.api.model.magazine.Category
import de.belvevel.lib.presentation.magazine.subcategories.SoldaTraView

class SoldaTraPresenter(context: Context, private val category: Category,
                                     private val view: SoldaTraView,
                                     private val listener: SoldaTraView.ActionListener) {

    fun render() {
        view.loadHeaderImage(category.image)
        view.setSoldaTra(category)
        view.setActionListener(listener)
    }
}
