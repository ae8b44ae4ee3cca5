package magazinecategories

import de.belvevel.lib.api.model.magazine.Category

/**
 * What the magazine category list reports to whoever drives it.
 */
interface CategoryListContract {

    interface CategoryActionListener {
        fun onCategorySelected(category: Category)
    }
}
